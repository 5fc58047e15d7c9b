// Stand-in for the ERP host: the metadata loader. Entities and their properties are rows of the host tables
// T_MD_ENTITY and T_MD_PROPERTY (extended properties in T_MD_EXTPROP), queries rows of T_MD_QUERY and
// T_MD_QUERYFIELD over a main entity (or built and named at run time), brief views rows of T_MD_BRIEFVIEW, enum aliases of T_MD_ENUM;
// local and remote loaders read the same tables.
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

		public Object get(BOSObjectType metaDataType, IMetaDataPK pk, Project.Projects projects) {
			return get(metaDataType, pk);
		}

		public Object get(BOSObjectType metaDataType, IMetaDataPK pk) {
			if (MetaDataTypeList.ENTITY.equals(metaDataType))
				return getEntity(pk);
			if (MetaDataTypeList.JOINQUERY.equals(metaDataType))
				return getQuery(pk);
			if (MetaDataTypeList.BIZENUM.equals(metaDataType))
				return getEnum(pk);
			return null;
		}

		/** A query: its main entity viewed through its fields (property paths), named and keyed as its rows say. */
		public com.dornemex.bos.metadata.query.QueryInfo getQuery(IMetaDataPK pk) {
			try {
				Connection cn = EJBFactory.getConnection(null);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FALIAS, FMAINTYPE, FKEYFIELD FROM T_MD_QUERY WHERE FFULLNAME = ?");
					ps.setString(1, pk.getFullName());
					ResultSet rs = ps.executeQuery();
					if (!rs.next())
						return com.dornemex.bos.metadata.query.JoinQueryInfo.getNamed(pk.getFullName());
					String alias = rs.getString(1), mainType = rs.getString(2), keyField = rs.getString(3);
					java.util.List<String[]> fields = queryFields(cn, pk.getFullName());
					com.dornemex.bos.metadata.entity.SelectorItemCollection sic = new com.dornemex.bos.metadata.entity.SelectorItemCollection();
					for (String[] f : fields)
						sic.add(new com.dornemex.bos.metadata.entity.SelectorItemInfo(f[0]));
					com.dornemex.bos.metadata.entity.EntityViewInfo view = new com.dornemex.bos.metadata.entity.EntityViewInfo();
					view.setSelector(sic);
					com.dornemex.bos.metadata.query.JoinQueryInfo q = com.dornemex.bos.dao.ormapping.impl.ORMappingUtils
							.getQueryByEntityView(BOSObjectType.create(mainType), view, null);
					String full = pk.getFullName();
					q.setPackage(full.substring(0, Math.max(full.lastIndexOf('.'), 0)));
					q.setName(full.substring(full.lastIndexOf('.') + 1));
					q.setAlias(alias);
					extended(cn, full, q);
					java.util.Set<Object> named = new java.util.HashSet<Object>();
					com.dornemex.bos.metadata.query.QueryPKInfo key = new com.dornemex.bos.metadata.query.QueryPKInfo();
					for (String[] f : fields) {
						String last = f[0].substring(f[0].lastIndexOf('.') + 1);
						for (int i = 0; i < q.getUnits().size(); i++) {
							Object u = q.getUnits().get(i);
							if (!(u instanceof com.dornemex.bos.metadata.query.QueryFieldInfo) || named.contains(u))
								continue;
							com.dornemex.bos.metadata.query.QueryFieldInfo field = (com.dornemex.bos.metadata.query.QueryFieldInfo) u;
							if (field.getName().equals(f[0]) || (f[0].indexOf('.') > 0 && field.getName().endsWith("." + last))) {
								named.add(u);
								field.setDisplayName(f[1]);
								extended(cn, full + "." + f[0], field);
								if (f[0].equals(keyField))
									key.getKeyPropertys().add(field);
								break;
							}
						}
					}
					if (key.getKeyPropertys().size() > 0)
						q.setQueryPK(key);
					return q;
				} finally {
					cn.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("host metadata: " + e.getMessage(), e);
			}
		}

		/** The fields of a query: property path and alias, in order. */
		static java.util.List<String[]> queryFields(Connection cn, String query) throws SQLException {
			PreparedStatement ps = cn.prepareStatement("SELECT FNAME, FALIAS FROM T_MD_QUERYFIELD WHERE FQUERY = ? ORDER BY FSEQ");
			ps.setString(1, query);
			ResultSet rs = ps.executeQuery();
			java.util.List<String[]> fields = new java.util.ArrayList<String[]>();
			while (rs.next())
				fields.add(new String[] { rs.getString(1), rs.getString(2) });
			return fields;
		}

		private static void extended(Connection cn, String owner, com.dornemex.bos.dao.IExtendedPropertyContainer target) throws SQLException {
			PreparedStatement ps = cn.prepareStatement("SELECT FKEY, FVALUE FROM T_MD_EXTPROP WHERE FOWNER = ?");
			ps.setString(1, owner);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				target.setExtendedProperty(rs.getString(1), rs.getString(2));
		}

		public com.dornemex.bos.metadata.view.BusinessObjectBriefView getBusinessObjectBriefView(IMetaDataPK pk) {
			try {
				Connection cn = EJBFactory.getConnection(null);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FID, FPARENTID, FALIAS, FFULLNAME, FTYPE, FBOSTYPE FROM T_MD_BRIEFVIEW WHERE FVIEW = ? ORDER BY FSEQ");
					ps.setString(1, pk.getFullName());
					ResultSet rs = ps.executeQuery();
					com.dornemex.bos.metadata.view.BusinessObjectBriefView view = new com.dornemex.bos.metadata.view.BusinessObjectBriefView(pk.getFullName());
					while (rs.next())
						view.add(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), BOSObjectType.create(rs.getString(5)),
								rs.getString(6) == null ? null : BOSObjectType.create(rs.getString(6)));
					return view;
				} finally {
					cn.close();
				}
			} catch (SQLException e) {
				throw new IllegalStateException("host metadata: " + e.getMessage(), e);
			}
		}

		public com.dornemex.bos.metadata.view.BusinessObjectBriefView getBusinessObjectBriefView(IMetaDataPK pk, Project.Projects projects) {
			return getBusinessObjectBriefView(pk);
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
				if (t == null)
					return null;
				BizEnumInfo info = new BizEnumInfo(pk.getFullName(), t);
				Connection cn = EJBFactory.getConnection(null);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FALIAS FROM T_MD_ENUM WHERE FFULLNAME = ?");
					ps.setString(1, pk.getFullName());
					ResultSet rs = ps.executeQuery();
					if (rs.next())
						info.setAlias(rs.getString(1));
				} finally {
					cn.close();
				}
				return info;
			} catch (ClassNotFoundException e) {
				return null;
			} catch (SQLException e) {
				throw new IllegalStateException("host metadata: " + e.getMessage(), e);
			}
		}

		private EntityObjectInfo load(String column, String value) {
			try {
				Connection cn = EJBFactory.getConnection(null);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS, FBASETYPE, FBIZUNITPK, FDESCRIPTION FROM T_MD_ENTITY WHERE " + column + " = ?");
					ps.setString(1, value);
					ResultSet rs = ps.executeQuery();
					if (!rs.next())
						return null;
					EntityObjectInfo e = new EntityObjectInfo(BOSObjectType.create(rs.getString(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
					e.setAlias(rs.getString(6));
					e.setBaseType(rs.getString(7) == null ? null : BOSObjectType.create(rs.getString(7)));
					e.setBizUnitPK(rs.getString(8));
					e.setDescription(rs.getString(9));
					extended(cn, e.getType().toString(), e);
					ps = cn.prepareStatement("SELECT FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS, FLENGTH, FPRECISION, FSCALE, FMULTILINGUAL, FNULLABLE FROM T_MD_PROPERTY WHERE FBOSTYPE = ? ORDER BY FSEQ");
					ps.setString(1, e.getType().toString());
					rs = ps.executeQuery();
					while (rs.next()) {
						e.addProperty(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
						com.dornemex.bos.metadata.entity.PropertyInfo p = e.getPropertyByName(rs.getString(1));
						p.setAlias(rs.getString(6));
						if (p instanceof com.dornemex.bos.metadata.entity.OwnPropertyInfo)
							((com.dornemex.bos.metadata.entity.OwnPropertyInfo) p).setColumn(rs.getInt(7), rs.getInt(8), rs.getInt(9), rs.getInt(10) == 1, rs.getInt(11) != 0);
						extended(cn, e.getType() + "." + rs.getString(1), p);
					}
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
