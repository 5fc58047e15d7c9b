// Stand-in for the ERP host: reads every object of the type's table through the ORM stand-in and keeps those the
// view's filter accepts. A condition compares a property path (dotted through references and entries: an
// entry path holds when one entry matches) by =, <>, >, >=, <, <=, LIKE (% and _) or IN (a comma-separated
// list); the mask joins conditions #i by AND/OR and parentheses.
package com.dornemex.bos.framework;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.framework.CoreBase;
import com.dornemex.eas.framework.CoreBaseCollection;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicObject implements IDynamicObject {
	private final Context ctx;

	public DynamicObject(Context ctx) {
		this.ctx = ctx;
	}

	public IObjectCollection getCollection(BOSObjectType type, EntityViewInfo view) throws BOSException {
		EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(type);
		if (e == null)
			throw new BOSException("no entity " + type);
		CoreBaseCollection c = new CoreBaseCollection();
		CoreBase orm = new CoreBase(ctx, type);
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select " + e.getPropertyByName("id").getMappingField().getName() + " from " + e.getTable());
			while (rs.next()) {
				IObjectValue v = orm.getValue(new ObjectUuidPK(rs.getString(1)), null);
				if (view == null || matches(v, view.getFilter()))
					c.addObject(v);
			}
		} catch (SQLException ex) {
			throw new BOSException(ex.getMessage(), ex);
		}
		return c;
	}

	public static boolean matches(IObjectValue v, FilterInfo f) {
		if (f == null || f.getFilterItems().size() == 0)
			return true;
		StringBuilder mask = new StringBuilder();
		if (f.getMaskString() != null && f.getMaskString().trim().length() > 0)
			mask.append(f.getMaskString());
		else
			for (int i = 0; i < f.getFilterItems().size(); i++)
				mask.append(i == 0 ? "#0" : " and #" + i);
		Matcher m = Pattern.compile("#(\\d+)").matcher(mask);
		StringBuffer expr = new StringBuffer();
		while (m.find())
			m.appendReplacement(expr, holds(v, f.getFilterItems().get(Integer.parseInt(m.group(1)))) ? "T" : "F");
		m.appendTail(expr);
		List<String> tokens = new ArrayList<String>(Arrays.asList(expr.toString().toUpperCase().replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")));
		return or(tokens);
	}

	private static boolean or(List<String> t) {
		boolean r = and(t);
		while (!t.isEmpty() && t.get(0).equals("OR")) {
			t.remove(0);
			r |= and(t);
		}
		return r;
	}

	private static boolean and(List<String> t) {
		boolean r = atom(t);
		while (!t.isEmpty() && t.get(0).equals("AND")) {
			t.remove(0);
			r &= atom(t);
		}
		return r;
	}

	private static boolean atom(List<String> t) {
		String s = t.remove(0);
		if (s.equals("(")) {
			boolean r = or(t);
			t.remove(0);
			return r;
		}
		return s.equals("T");
	}

	private static List<Object> values(Object o, String[] path, int from) {
		List<Object> out = new ArrayList<Object>();
		if (o instanceof IObjectCollection) {
			for (int i = 0; i < ((IObjectCollection) o).size(); i++)
				out.addAll(values(((IObjectCollection) o).getObject(i), path, from));
		} else if (from == path.length) {
			out.add(o);
		} else if (o instanceof IObjectValue) {
			out.addAll(values(((IObjectValue) o).get(path[from]), path, from + 1));
		}
		return out;
	}

	private static boolean holds(IObjectValue v, FilterItemInfo item) {
		for (Object o : values(v, item.getPropertyName().split("\\."), 0))
			if (compare(o, item.getCompareType(), item.getCompareValue()))
				return true;
		return false;
	}

	private static boolean compare(Object o, CompareType type, Object value) {
		if (o instanceof IntEnum)
			o = ((IntEnum) o).getValue();
		else if (o instanceof StringEnum)
			o = ((StringEnum) o).getValue();
		String s = o == null ? null : o.toString(), w = String.valueOf(value);
		switch (type) {
		case INCLUDE:
		case INNER:
			for (String x : w.split(","))
				if (x.trim().replaceAll("^'|'$", "").equals(s))
					return true;
			return false;
		case LIKE:
			return s != null && s.matches(Pattern.quote(w).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
		case EQUALS:
			return s != null && (s.equals(w) || Integer.valueOf(0).equals(number(s, w)));
		case NOTEQUALS:
			return s == null || !(s.equals(w) || Integer.valueOf(0).equals(number(s, w)));
		default:
			Integer c = number(s, w);
			if (c == null)
				return false;
			return type == CompareType.GREATER ? c > 0 : type == CompareType.GREATER_EQUALS ? c >= 0 : type == CompareType.LESS ? c < 0 : c <= 0;
		}
	}

	private static Integer number(String a, String b) {
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void update(BOSObjectType type, com.dornemex.bos.dao.IObjectPK pk, IObjectValue value) throws BOSException {
		String table = com.dornemex.eas.cp.wfm.utils.CommonUtil.headTable(ctx, pk.toString());
		if (table == null)
			throw new BOSException("no form bill " + pk);
		Object status = value.get("workflowStatus");
		com.dornemex.eas.util.app.DbUtil.execute(ctx, "update " + table + " set FWORKFLOWSTATUS=? where FID=?", new Object[] {
				status instanceof com.dornemex.eas.cp.wfm.WorkflowStatus ? ((com.dornemex.eas.cp.wfm.WorkflowStatus) status).getValue()
						: String.valueOf(status), pk.toString() });
	}
}
