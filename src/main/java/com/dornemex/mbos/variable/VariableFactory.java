/*
 * Keeps a static registry of Variable instances, filled by a static initializer when the class is
 * first used. A list preserves registration order for getAll, and a map serves lookups by name.
 * Most built-ins return a fresh info object that copies the id, name and number (plus the long
 * number for org units) from the current user, person or org unit, found through ContextUtil or
 * PersonFactory. @@currentDate returns the current time instead.
 */
package com.dornemex.mbos.variable;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.basedata.org.PositionInfo;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.eas.basedata.person.PersonInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.ContextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VariableFactory {
	/**
	 * The list feeds getAll in registration order, and the map serves get by name.
	 */
	private static ArrayList<Variable> list = new ArrayList<Variable>();
	private static HashMap<String,Variable> map = new HashMap<String,Variable>();
	public static void register(Variable var) {
		// Registering a duplicate name leaves both entries in the list while the map keeps only
		// the later one, so getAll and get can disagree.
		list.add(var);
		map.put(var.getName(), var);
	}
	public static Variable get(String name) {
		return map.get(name);
	}
	public static List<Variable> getAll() {
		// Returns a copy, so callers who modify the result do not change the registry.
		ArrayList result = new ArrayList();
		result.addAll(list);
		return result;
	}
	
	static {
		// Runs on class initialization, so the first call to get, including one made through
		// Variable.execute, already sees every built-in variable.
		registerAll();
	}
	
	private static void registerAll() {
		register(new Variable("@@currentUser", "当前用户") {
			public Object execute(Context ctx) {
				// A fresh UserInfo carrying only the id, name and number is returned instead of
				// the context's object.
				UserInfo obj = new UserInfo();
				UserInfo userinfo = ContextUtil.getCurrentUserInfo(ctx);
				obj.setId(userinfo.getId());
				obj.setName(userinfo.getName());
				obj.setNumber(userinfo.getNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentPerson", "当前职员") {
			public Object execute(Context ctx) {
				// The person is reached through the current user, so this requires the user to
				// have a linked person.
				PersonInfo personinfo = ContextUtil.getCurrentUserInfo(ctx).getPerson();
				PersonInfo obj = new PersonInfo();
				obj.setId(personinfo.getId());
				obj.setName(personinfo.getName());
				obj.setNumber(personinfo.getNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentDept", "当前职员所属部门") {
			public Object execute(Context ctx) throws EASBizException, BOSException {
				// The primary admin org unit is found through PersonFactory by the current
				// person's id; its long number is copied as well.
				AdminOrgUnitInfo admininfo = PersonFactory.getLocalInstance(ctx).getPrimaryAdminOrgUnit(ContextUtil.getCurrentUserInfo(ctx).getPerson().getId());
				AdminOrgUnitInfo obj = new AdminOrgUnitInfo();
				obj.setId(admininfo.getId());
				obj.setName(admininfo.getName());
				obj.setNumber(admininfo.getNumber());
				obj.setLongNumber(admininfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentPosition", "当前职员所属职位") {
			public Object execute(Context ctx) throws EASBizException, BOSException {
				// The primary position is found the same way, and only the id, name and number are
				// copied.
				PositionInfo posinfo = PersonFactory.getLocalInstance(ctx).getPrimaryPosition(ContextUtil.getCurrentUserInfo(ctx).getPerson().getId());
				PositionInfo obj = new PositionInfo();
				obj.setId(posinfo.getId());
				obj.setName(posinfo.getName());
				obj.setNumber(posinfo.getNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentCu", "当前管理单元") {
			public Object execute(Context ctx) {
				// The org-unit variables from here on share one pattern and differ only in which
				// ContextUtil getter supplies the unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentCtrlUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentAdminOrg", "当前行政组织") {
			public Object execute(Context ctx) {
				// Uses the current admin unit from ContextUtil.
				OrgUnitInfo orginfo = ContextUtil.getCurrentAdminUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentCompany", "当前公司") {
			public Object execute(Context ctx) {
				// The company value comes from the current FI unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentFIUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		register(new Variable("@@currentPurchaseOrg", "当前采购组织") {
			public Object execute(Context ctx) {
				// Uses the current purchase unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentPurchaseUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		register(new Variable("@@currentSaleOrg", "当前销售组织") {
			public Object execute(Context ctx) {
				// Uses the current sale unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentSaleUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentStorageOrg", "当前库存组织") {
			public Object execute(Context ctx) {
				// Uses the current storage unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentStorageUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentHROrg", "当前HR组织") {
			public Object execute(Context ctx) {
				// Uses the current HR unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentHRUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentCostCenterOrg", "当前成本中心") {
			public Object execute(Context ctx) {
				// The cost center value comes from the current cost unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentCostUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		
		register(new Variable("@@currentTransportOrg", "当前发运组织") {
			public Object execute(Context ctx) {
				// Uses the current transport unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentTransportUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		register(new Variable("@@currentProfitOrg", "当前利润中心") {
			public Object execute(Context ctx) {
				// Uses the current profit unit.
				OrgUnitInfo orginfo = ContextUtil.getCurrentProfitUnit(ctx);
				OrgUnitInfo obj = new OrgUnitInfo();
				obj.setId(orginfo.getId());
				obj.setName(orginfo.getName());
				obj.setNumber(orginfo.getNumber());
				obj.setLongNumber(orginfo.getLongNumber());
				return obj;
			}
		});
		register(new Variable("@@currentDate", "当前时间") {
			public Object execute(Context ctx){
				// A new Date is created on each evaluation, so the value is the time of the call,
				// not the time of registration.
				return new Date();
			}
		});
	}
}
