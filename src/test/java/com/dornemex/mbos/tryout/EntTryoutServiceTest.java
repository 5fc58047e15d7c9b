/*
 * Checks that an enterprise id gets only one trial. After the enterprise is registered, tryout
 * raises the try count from 0 to 1 and writes one audit row, joined through t_ent_tryout to an
 * audit module. A second tryout fails with INVALID_INPUT and leaves the count unchanged, and the
 * enterprise info is deleted in finally.
 */
package com.dornemex.mbos.tryout;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.DBFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EntTryoutServiceTest {

	@Test
	public void testOneTrialPerEid() throws Exception {
		String eid = "y" + System.nanoTime();
		Map<String, String> options = new HashMap<>();
		options.put("eid", eid);
		options.put("companyName", "Trial");
		options.put("email", "a@b.c");
		// The audit row's company name comes from this registered info, as the query below shows.
		EntInfoLoader.getInstance().addEntInfo(eid, options);
		try {
			EntTryoutService service = EntTryoutService.getInstance();
			assertEquals(0, service.getTryCountByEid(eid));
			service.tryout(eid);
			assertEquals(1, service.getTryCountByEid(eid));
			JSONArray audit = DBFactory.getDBUtil().executeQuery(
					"select a.companyname, a.mail, m.count from t_ent_tryout t, t_crm_audit a, t_crm_audit_module m"
							+ " where t.eid=? and a.id=t.auditId and m.auditid=a.id", eid);
			assertEquals(1, audit.size());
			assertEquals("Trial", audit.getJSONObject(0).getString("companyname"));
			// The trial's audit module count reads back as 10.
			assertEquals("10", audit.getJSONObject(0).getString("count"));
			try {
				service.tryout(eid);
				fail("a second trial is refused");
			} catch (MBosException e) {
				assertEquals(ErrorCode.INVALID_INPUT, e.getErrorCode());
			}
			assertEquals(1, service.getTryCountByEid(eid));
		} finally {
			EntInfoLoader.getInstance().deleteEntInfo(eid);
		}
	}
}
