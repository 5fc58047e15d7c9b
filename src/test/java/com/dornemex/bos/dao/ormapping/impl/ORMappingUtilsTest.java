/*
 * Builds join queries from entity views with ORMappingUtils and checks the SQL that QuerySqlAccess
 * writes for them. It then runs the first query on the host database after seeding a linked
 * person, and finally goes through executeQueryByEntity with a selector and a dynamic filter. The
 * SQL assertions pin alias numbering, join order and parameter placement, so a change in the query
 * builder shows up here as a text mismatch.
 */
package com.dornemex.bos.dao.ormapping.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SelectorItemInfo;
import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.metadata.query.util.JoinType;
import com.dornemex.bos.metadata.query.util.QuerySqlAccess;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.mbos.service.EasServerInstance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** The join query of an entity view (user with its person), run on the host database and through executeQueryByEntity. */
public class ORMappingUtilsTest {
	@Test
	public void joinQueryOfAnEntityViewRunsOnTheHost() throws Exception {
		Context ctx = new Context(null, "eas", "mbosdemo", Locale.CHINA);
		EntityViewInfo view = new EntityViewInfo();
		view.setSelector(new SelectorItemCollection());
		for (String s : new String[] { "number", "person.name", "person.cell" })
			view.getSelector().add(new SelectorItemInfo(s));
		view.setFilter(new FilterInfo());
		view.getFilter().getFilterItems().add(new FilterItemInfo("number", "demo", CompareType.EQUALS));
		// The quoted value never enters the SQL text; it becomes the second ? parameter, as the
		// expected statement shows.
		view.getFilter().getFilterItems().add(new FilterItemInfo("person.cell", "x' OR '1'='1", CompareType.NOTEQUALS));
		// #0 and #1 refer to the filter items by their position in the list.
		view.getFilter().setMaskString("#0 AND #1");

		JoinQueryInfo q = ORMappingUtils.getQueryByEntityView(BOSObjectType.create("13B7DE7F"), view, ctx);
		// person.name and person.cell share one path, so they reuse a single join.
		assertEquals(1, q.getJoins().size());
		assertEquals(JoinType.LEFTJOIN, q.getJoins().get(0).getJoinType());
		QuerySqlAccess access = new QuerySqlAccess(ctx, q);
		String sql = access.getSql();
		// The root table is T0, the columns follow selector order, and each filter item turns into
		// one ? in item order.
		assertEquals("SELECT T0.FNUMBER AS \"number\", T1.FNAME_L2 AS \"person.name\", T1.FCELL AS \"person.cell\""
				+ " FROM T_PM_USER T0 LEFT JOIN T_BD_PERSON T1 ON T0.FPERSONID = T1.FID"
				+ " WHERE T0.FNUMBER = ? AND T1.FCELL <> ?", sql);

		// two paths through one link share its join; a filter on a property the selector leaves out
		EntityViewInfo bills = new EntityViewInfo();
		bills.setSelector(new SelectorItemCollection());
		for (String s : new String[] { "creator.person.name", "creator.number" })
			bills.getSelector().add(new SelectorItemInfo(s));
		bills.setFilter(new FilterInfo());
		// A filter on a property outside the selector adds no column but still uses the person's
		// join.
		bills.getFilter().getFilterItems().add(new FilterItemInfo("creator.person.cell", "x", CompareType.NOTEQUALS));
		q = ORMappingUtils.getQueryByEntityView(BOSObjectType.create("D3000002"), bills, ctx);
		assertEquals(2, q.getJoins().size());
		// The expected text numbers the person T1 and the creator T2, yet emits the creator's join
		// first, since the person's ON clause refers to T2.
		assertEquals("SELECT T1.FNAME_L2 AS \"creator.person.name\", T2.FNUMBER AS \"creator.number\" FROM T_DEMO_PURBILL T0"
				+ " LEFT JOIN T_PM_USER T2 ON T0.FCREATORID = T2.FID LEFT JOIN T_BD_PERSON T1 ON T2.FPERSONID = T1.FID"
				+ " WHERE T1.FCELL <> ?", new QuerySqlAccess(ctx, q).getSql());

		// two links to one entity: a tree node's unit and its parent unit
		EntityViewInfo nodes = new EntityViewInfo();
		nodes.setSelector(new SelectorItemCollection());
		for (String s : new String[] { "unit.name", "parent.name" })
			nodes.getSelector().add(new SelectorItemInfo(s));
		// Each link gets its own alias, even though both reach T_ORG_BASEUNIT.
		assertEquals("SELECT T1.FNAME_L2 AS \"unit.name\", T2.FNAME_L2 AS \"parent.name\" FROM T_ORG_STRUCTURE T0"
				+ " LEFT JOIN T_ORG_BASEUNIT T1 ON T0.FUNITID = T1.FID LEFT JOIN T_ORG_BASEUNIT T2 ON T0.FPARENTID = T2.FID",
				new QuerySqlAccess(ctx, ORMappingUtils.getQueryByEntityView(BOSObjectType.create("A0E4B2C1"), nodes, ctx)).getSql());

		Connection cn = EJBFactory.getConnection(ctx);
		try {
			// MERGE inserts the person, or overwrites it on a rerun. The update links the demo
			// user to it, so the LEFT JOIN finds a name.
			cn.createStatement().execute("MERGE INTO T_BD_PERSON (FID, FNUMBER, FNAME_L2, FCELL) VALUES ('p-demo', 'P001', 'Demo Person', '13800000000')");
			cn.createStatement().execute("UPDATE T_PM_USER SET FPERSONID = 'p-demo' WHERE FNUMBER = 'demo'");
			PreparedStatement ps = cn.prepareStatement(sql);
			// JDBC parameters are 1-based, hence i + 1; the values go in the order getParameters
			// lists them.
			for (int i = 0; i < access.getParameters().size(); i++)
				ps.setObject(i + 1, access.getParameters().get(i));
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals("Demo Person", rs.getString("person.name"));
			// Only one row comes back: the number filter picks demo, and the cell 13800000000
			// differs from the quoted value.
			assertFalse(rs.next());
		} finally {
			cn.close();
		}

		// executeQueryByEntity runs the query it builds through the host's executor, by the query's full name
		Map<String, String> option = new HashMap<String, String>();
		option.put("selector", "number,person.name");
		option.put("dynamicFilter", "number = 'demo'");
		Map<?, ?> result = EasServerInstance.getLocalInstance(ctx).executeQueryByEntity("13B7DE7F", null, 0, 10, null, option);
		List<?> list = (List<?>) result.get("list");
		assertEquals(1, list.size());
		assertEquals("demo", ((Map<?, ?>) list.get(0)).get("number"));
		// A dotted selector comes back nested: person.name is read as the map under person, then
		// its name key.
		assertEquals("Demo Person", ((Map<?, ?>) ((Map<?, ?>) list.get(0)).get("person")).get("name"));
		// a two-level path: the join to the person hangs on the join to the creator
		option.put("selector", "number,creator.person.name");
		option.put("dynamicFilter", "number = 'PO-001'");
		list = (List<?>) EasServerInstance.getLocalInstance(ctx).executeQueryByEntity("D3000002", null, 0, 10, null, option).get("list");
		// Each path segment adds a map level, here creator and then person.
		assertEquals("Demo Person", ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) list.get(0)).get("creator")).get("person")).get("name"));
		try {
			// An unknown bos type makes executeQueryByEntity throw a RuntimeException naming the
			// type.
			EasServerInstance.getLocalInstance(ctx).executeQueryByEntity("FFFFFFFF", null, 0, 10, null, option);
			fail();
		} catch (RuntimeException e) {
			assertEquals("can't find entity by bostype FFFFFFFF", e.getMessage());
		}
	}
}
