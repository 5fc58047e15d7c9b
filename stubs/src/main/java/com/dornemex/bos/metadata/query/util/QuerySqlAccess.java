// Stand-in for the ERP host: the SQL of a join query: the selected fields (named by their unit names), the main
// table, the joins (each after the one it hangs on) and the default filter (its mask joins the conditions, "#i" standing for the
// i-th; the values are the parameters, in the order of getParameters()).
package com.dornemex.bos.metadata.query.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.query.JoinInfo;
import com.dornemex.bos.metadata.query.JoinItemInfo;
import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.PropertyRefInfo;
import com.dornemex.bos.metadata.query.PropertyUnitInfo;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.QueryFilterInfo;
import com.dornemex.bos.metadata.query.QueryFilterItemInfo;
import com.dornemex.bos.metadata.query.SubEntityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuerySqlAccess {
	private final JoinQueryInfo query;
	private final List<Object> parameters = new ArrayList<Object>();

	public QuerySqlAccess(Context ctx, JoinQueryInfo query) {
		this.query = query;
	}

	private String column(PropertyUnitInfo unit) {
		PropertyRefInfo ref = unit.getPropertyRefs().get(0);
		return alias(ref.getSubEntity()) + "." + ref.getRefProperty().getMappingField();
	}

	private String alias(Object sub) {
		return "T" + query.getSubObjects().indexOf(sub);
	}

	/** The joins that hang on left, each followed by those that hang on its right object. */
	private void appendJoins(StringBuilder sql, Object left) {
		for (JoinInfo join : query.getJoins()) {
			if (join.getLeftObject() != left)
				continue;
			SubEntityInfo right = (SubEntityInfo) join.getRightObject();
			sql.append(' ').append(join.getJoinType().getSql()).append(' ').append(right.getEntityRef().getTable()).append(' ')
					.append(alias(right)).append(" ON ");
			for (int i = 0; i < join.getJoinItems().size(); i++) {
				JoinItemInfo item = join.getJoinItems().get(i);
				sql.append(i > 0 ? " AND " : "").append(column(item.getLeftField())).append(" = ").append(column(item.getRightField()));
			}
			appendJoins(sql, right);
		}
	}

	public String getSql() {
		parameters.clear();
		StringBuilder sql = new StringBuilder("SELECT ");
		String sep = "";
		for (int i = 0; i < query.getUnits().size(); i++) {
			PropertyUnitInfo unit = query.getUnits().get(i);
			if (unit instanceof QueryFieldInfo && ((QueryFieldInfo) unit).isSelector()) {
				sql.append(sep).append(column(unit)).append(" AS \"").append(unit.getName()).append('"');
				sep = ", ";
			}
		}
		SubEntityInfo main = (SubEntityInfo) QueryUtil.getMainObject(query);
		sql.append(" FROM ").append(main.getEntityRef().getTable()).append(' ').append(alias(main));
		appendJoins(sql, main);
		QueryFilterInfo filter = query.getDefaultFilter();
		if (filter != null && !filter.getFilterItems().isEmpty()) {
			List<QueryFilterItemInfo> items = filter.getFilterItems();
			String mask = filter.getFormulaString();
			if (mask == null || mask.trim().length() == 0) {
				StringBuilder m = new StringBuilder();
				for (int i = 0; i < items.size(); i++)
					m.append(i > 0 ? " AND #" : "#").append(i);
				mask = m.toString();
			}
			Matcher m = Pattern.compile("#(\\d+)").matcher(mask);
			StringBuffer where = new StringBuffer();
			while (m.find()) {
				QueryFilterItemInfo item = items.get(Integer.parseInt(m.group(1)));
				String value = " ?";
				if (item.getCompareType() == CompareType.INNER)
					value = " (" + String.valueOf(item.getCompareValue()).replaceFirst(";\\s*$", "") + ")"; // the host reads a sub-query ending in ';'
				else if (item.getCompareType() == CompareType.INCLUDE) {
					java.util.Collection<?> values = item.getCompareValue() instanceof java.util.Collection ? (java.util.Collection<?>) item.getCompareValue()
							: java.util.Arrays.asList(String.valueOf(item.getCompareValue()).split(","));
					StringBuilder in = new StringBuilder(" (");
					for (Object v : values)
						in.append(in.length() > 2 ? ",?" : "?");
					value = in.append(')').toString();
					parameters.addAll(values);
				} else if (item.getCompareType() == CompareType.IS)
					value = " NULL";
				else
					parameters.add(item.getCompareValue());
				m.appendReplacement(where, Matcher.quoteReplacement(column(item.getQueryField()) + " " + item.getCompareType().getOperator() + value));
			}
			m.appendTail(where);
			sql.append(" WHERE ").append(where);
		}
		return sql.toString();
	}

	public List<Object> getParameters() {
		return parameters;
	}
}
