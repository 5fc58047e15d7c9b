// Stand-in for the ERP host: the metadata loader. Entities and their properties are rows of the host tables
// T_MD_ENTITY and T_MD_PROPERTY; local and remote loaders read the same tables.
package com.dornemex.bos.metadata;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.configure.Project;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.resource.BizEnumInfo;
import com.dornemex.bos.metadata.resource.BizEnumValueType;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.util.enums.DoubleEnum;
import com.dornemex.util.enums.FloatEnum;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataLoaderFactory {
	private static final IMetaDataLoader LOADER = new Loader();

	public static IMetaDataLoader getMetaDataLoader(Context ctx) {
		return LOADER;
	}

	public static IMetaDataLoader getLocalMetaDataLoader(Context ctx) {
		return LOADER;
	}

	public static IMetaDataLoader getRemoteMetaDataLoader() {
		return LOADER;
	}

	private static class Loader implements IMetaDataLoader {
		public EntityObjectInfo getEntity(BOSObjectType type) {
			return type == null ? null : load("FBOSTYPE", type.toString());
		}

		public EntityObjectInfo getEntity(IMetaDataPK pk) {
			return load("FFULLNAME", pk.getFullName());
		}

		public Object get(String metaDataType, IMetaDataPK pk, Project.Projects projects) {
			return MetaDataTypeList.ENTITY.equals(metaDataType) ? getEntity(pk) : null;
		}

		public BOSObjectType getTypeOfValueClass(String valueClass) {
			EntityObjectInfo e = load("FVALUECLASS", valueClass);
			return e == null ? null : e.getType();
		}

		/** A business enum is its enum class; the value type follows the class's kind. */
		public BizEnumInfo getEnum(IMetaDataPK pk) {
			try {
				Class c = Class.forName(pk.getFullName());
				BizEnumValueType t = IntEnum.class.isAssignableFrom(c) ? BizEnumValueType.INTEGER
						: FloatEnum.class.isAssignableFrom(c) ? BizEnumValueType.FLOAT
						: DoubleEnum.class.isAssignableFrom(c) ? BizEnumValueType.DOUBLE
						: StringEnum.class.isAssignableFrom(c) ? BizEnumValueType.STRING : null;
				return t == null ? null : new BizEnumInfo(pk.getFullName(), t);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private EntityObjectInfo load(String column, String value) {
			try {
				Connection cn = EJBFactory.getConnection(null);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE FROM T_MD_ENTITY WHERE " + column + " = ?");
					ps.setString(1, value);
					ResultSet rs = ps.executeQuery();
					if (!rs.next())
						return null;
					EntityObjectInfo e = new EntityObjectInfo(BOSObjectType.create(rs.getString(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
					ps = cn.prepareStatement("SELECT FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER FROM T_MD_PROPERTY WHERE FBOSTYPE = ? ORDER BY FSEQ");
					ps.setString(1, e.getType().toString());
					rs = ps.executeQuery();
					while (rs.next())
						e.addProperty(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
					return e;
				} finally {
					cn.close();
				}
			} catch (SQLException e) {
				throw new IllegalStateException("host metadata: " + e.getMessage(), e);
			}
		}
	}
}
