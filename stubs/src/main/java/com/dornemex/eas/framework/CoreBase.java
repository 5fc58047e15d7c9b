// Stand-in for the ERP host: the object-relational service of bills, entries and base data. A value is one row
// of the table its entity metadata names (T_MD_ENTITY/T_MD_PROPERTY): own properties in their columns,
// a reference as the id of the referred object, an entry collection as rows of the entry's table that
// point back to the head. Save writes the value anew (head and entries); submit saves it and marks it
// submitted when the entity has a "billStatus"/"status" property (a string, or an enum with a SUBMITTED item).
package com.dornemex.eas.framework;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.framework.batch.BatchExecuteParamsEntry;
import com.dornemex.bos.framework.batch.BatchExecuteResult;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.DataType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.OwnPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.scm.common.ISCMBillBase;
import com.dornemex.util.BaseException;
import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoreBase implements ISCMBillBase, IDataBase {
	public static final String SUBMITTED = "SUBMITTED";
	private final Context ctx;
	private final BOSObjectType type;

	public CoreBase(Context ctx, BOSObjectType type) {
		this.ctx = ctx;
		this.type = type;
	}

	public BOSObjectType getType() {
		return type;
	}

	private static EntityObjectInfo entity(BOSObjectType type) throws BOSException {
		EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(type);
		if (e == null || e.getTable() == null)
			throw new BOSException("no table for entity " + type);
		return e;
	}

	public IObjectValue getValue(IObjectPK pk, SelectorItemCollection selector) throws BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				IObjectValue v = load(cn, entity(BOSUuid.read(pk.toString()).getType()), pk.toString(), true, null, null);
				if (v == null)
					throw new ObjectNotFoundException("no object " + pk);
				return v;
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	public IObjectPK save(CoreBaseInfo model) throws BOSException {
		return write(model);
	}

	public IObjectPK submit(CoreBaseInfo model) throws BOSException {
		EntityObjectInfo e = entity(type);
		for (String name : new String[] { "billStatus", "status" }) {
			PropertyInfo p = e.getPropertyByName(name);
			if (p instanceof OwnPropertyInfo && ((OwnPropertyInfo) p).getDataType() == DataType.STRING)
				model.put(name, SUBMITTED);
			else if (p instanceof OwnPropertyInfo && ((OwnPropertyInfo) p).getDataType() == DataType.ENUM
					&& EnumUtils.getEnum(classOf(e.getRefType(p)), SUBMITTED) != null)
				model.put(name, EnumUtils.getEnum(classOf(e.getRefType(p)), SUBMITTED));
		}
		return write(model);
	}

	private IObjectPK write(CoreBaseInfo model) throws BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				cn.setAutoCommit(false);
				write(cn, entity(type), model, null, null);
				cn.commit();
				return new ObjectUuidPK(model.get("id").toString());
			} catch (SQLException ex) {
				cn.rollback();
				throw ex;
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	public void delete(IObjectPK pk) throws BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				if (delete(cn, entity(BOSUuid.read(pk.toString()).getType()), pk.toString()) == 0)
					throw new ObjectNotFoundException("no object " + pk);
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	/** The values of the type whose properties equal the view filter's values. */
	public CoreBaseCollection getCollection(com.dornemex.bos.metadata.entity.EntityViewInfo view) throws BOSException {
		CoreBaseCollection c = new CoreBaseCollection();
		for (IObjectPK pk : com.dornemex.eas.base.form.DAOHelper.getDAO().getPKList(ctx, type, view.getFilter(), null))
			c.addObject(getValue(pk, view.getSelector()));
		return c;
	}

	public void delete(IObjectPK[] pks) throws BOSException {
		for (IObjectPK pk : pks)
			delete(pk);
	}

	public BatchExecuteResult batchExecute(String method, Class[] types, BatchExecuteParamsEntry[] entries) throws BOSException {
		Object[] results = new Object[entries.length];
		BaseException[] failures = new BaseException[entries.length];
		for (int i = 0; i < entries.length; i++) {
			try {
				// the relations parameter carries the push-down links: the bill itself is submitted
				results[i] = "submitRelations".equals(method) ? submit((CoreBaseInfo) entries[i].getParams()[0])
						: getClass().getMethod(method, types).invoke(this, entries[i].getParams());
			} catch (InvocationTargetException e) {
				failures[i] = new BaseException(e.getTargetException().getMessage(), e.getTargetException());
			} catch (Exception e) {
				failures[i] = new BaseException(e.getMessage(), e);
			}
		}
		return new BatchExecuteResult(results, failures);
	}

	private static String column(EntityObjectInfo e, String property) {
		return column(e.getPropertyByName(property));
	}

	private static String column(PropertyInfo p) {
		return p.getMappingField() == null ? null : p.getMappingField().getName();
	}

	/** The property of an entry that points back to its head. */
	private static PropertyInfo backLink(LinkPropertyInfo link, EntityObjectInfo head) {
		EntityObjectInfo child = link.getRelationship().getSupplierObject();
		for (PropertyInfo p : child.getPropertyList())
			if (p instanceof LinkPropertyInfo && p.getMappingField() != null
					&& head.getType().equals(((LinkPropertyInfo) p).getRelationship().getSupplierObject().getType()))
				return p;
		return null;
	}

	private static void write(Connection cn, EntityObjectInfo e, IObjectValue v, PropertyInfo back, String headId) throws SQLException, BOSException {
		if (v.get("id") == null)
			v.put("id", BOSUuid.create(e.getType()));
		String id = v.get("id").toString();
		delete(cn, e, id);
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (PropertyInfo p : e.getPropertyList()) {
			if (p.getMappingField() == null)
				continue;
			columns.add(column(p));
			values.add(back != null && p.getName().equals(back.getName()) ? headId : toColumn(v.get(p.getName())));
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(e.getTable()).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(columns.get(i));
			marks.append(i == 0 ? "?" : ", ?");
		}
		PreparedStatement ps = cn.prepareStatement(sql.append(") VALUES (").append(marks).append(")").toString());
		for (int i = 0; i < values.size(); i++)
			ps.setObject(i + 1, values.get(i));
		ps.executeUpdate();
		ps.close();
		for (PropertyInfo p : e.getPropertyList()) {
			Object entries = v.get(p.getName());
			if (p.getMappingField() == null && p instanceof LinkPropertyInfo && entries instanceof IObjectCollection) {
				LinkPropertyInfo link = (LinkPropertyInfo) p;
				IObjectCollection c = (IObjectCollection) entries;
				for (int i = 0; i < c.size(); i++)
					write(cn, link.getRelationship().getSupplierObject(), c.getObject(i), backLink(link, e), id);
			}
		}
	}

	private static int delete(Connection cn, EntityObjectInfo e, String id) throws SQLException, BOSException {
		for (PropertyInfo p : e.getPropertyList()) {
			if (p.getMappingField() == null && p instanceof LinkPropertyInfo) {
				EntityObjectInfo child = ((LinkPropertyInfo) p).getRelationship().getSupplierObject();
				for (String childId : ids(cn, child, backLink((LinkPropertyInfo) p, e), id))
					delete(cn, child, childId);
			}
		}
		PreparedStatement ps = cn.prepareStatement("DELETE FROM " + e.getTable() + " WHERE " + column(e, "id") + " = ?");
		ps.setString(1, id);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}

	private static List<String> ids(Connection cn, EntityObjectInfo e, PropertyInfo back, String headId) throws SQLException {
		List<String> ids = new ArrayList<String>();
		PreparedStatement ps = cn.prepareStatement("SELECT " + column(e, "id") + " FROM " + e.getTable() + " WHERE " + column(back) + " = ?");
		ps.setString(1, headId);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			ids.add(rs.getString(1));
		ps.close();
		return ids;
	}

	/** Reads one object; deep also reads its references (one level) and entries. */
	private static IObjectValue load(Connection cn, EntityObjectInfo e, String id, boolean deep, PropertyInfo back, IObjectValue head)
			throws SQLException, BOSException {
		PreparedStatement ps = cn.prepareStatement("SELECT * FROM " + e.getTable() + " WHERE " + column(e, "id") + " = ?");
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		try {
			if (!rs.next())
				return null;
			IObjectValue v = (IObjectValue) Utils.newObjectValueInstance(e);
			for (PropertyInfo p : e.getPropertyList()) {
				if (p.getMappingField() == null)
					continue;
				Object o = rs.getObject(column(p));
				if (back != null && p.getName().equals(back.getName()))
					v.put(p.getName(), head);
				else if (p instanceof OwnPropertyInfo)
					v.put(p.getName(), fromColumn(e, (OwnPropertyInfo) p, o));
				else if (o != null) {
					EntityObjectInfo ref = ((LinkPropertyInfo) p).getRelationship().getSupplierObject();
					IObjectValue r = deep && ref.getTable() != null ? load(cn, ref, o.toString(), false, null, null) : null;
					if (r == null) {
						r = (IObjectValue) Utils.newObjectValueInstance(ref);
						r.put("id", BOSUuid.read(o.toString()));
					}
					v.put(p.getName(), r);
				}
			}
			for (PropertyInfo p : e.getPropertyList()) {
				if (!deep || p.getMappingField() != null || !(p instanceof LinkPropertyInfo))
					continue;
				LinkPropertyInfo link = (LinkPropertyInfo) p;
				EntityObjectInfo child = link.getRelationship().getSupplierObject();
				PropertyInfo childBack = backLink(link, e);
				IObjectCollection c = (IObjectCollection) (e.getRefType(p) != null ? newInstance(e.getRefType(p)) : Utils.newObjectCollectionInstance(child));
				for (String childId : ids(cn, child, childBack, id))
					c.addObject(load(cn, child, childId, true, childBack, v));
				v.put(p.getName(), c);
			}
			return v;
		} finally {
			ps.close();
		}
	}

	private static Object newInstance(String className) throws BOSException {
		try {
			return classOf(className).newInstance();
		} catch (BOSException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new BOSException("can't create " + className, ex);
		}
	}

	private static Class classOf(String className) throws BOSException {
		try {
			return Class.forName(className);
		} catch (Exception ex) {
			throw new BOSException("can't create " + className, ex);
		}
	}

	private static Object toColumn(Object v) {
		if (v instanceof BOSUuid)
			return v.toString();
		if (v instanceof IntEnum)
			return ((IntEnum) v).getValue();
		if (v instanceof StringEnum)
			return ((StringEnum) v).getValue();
		if (v instanceof IObjectValue)
			return ((IObjectValue) v).get("id") == null ? null : ((IObjectValue) v).get("id").toString();
		if (v instanceof Date && !(v instanceof Timestamp))
			return new Timestamp(((Date) v).getTime());
		return v;
	}

	private static Object fromColumn(EntityObjectInfo e, OwnPropertyInfo p, Object o) throws BOSException {
		if (o == null)
			return null;
		switch (p.getDataType()) {
		case BOSUUID:
			return BOSUuid.read(o.toString());
		case ENUM:
			Class c = classOf(e.getRefType(p));
			return IntEnum.class.isAssignableFrom(c) ? EnumUtils.getEnum(c, ((Number) o).intValue()) : EnumUtils.getEnumByValue(c, o.toString());
		case DATE:
			return new Date(((Date) o).getTime());
		case INTEGER:
			return ((Number) o).intValue();
		case LONG:
			return ((Number) o).longValue();
		case BOOLEAN:
			return o instanceof Boolean ? o : ((Number) o).intValue() != 0;
		case STRING:
			return o.toString();
		default:
			return o;
		}
	}
}
