/*
 * Handles edit requests for one business object type: a JSON model is converted into that type's
 * entity, numbered by coding rule, and saved or submitted through the type's ICoreBase service.
 * When the model carries a formid, it is also passed to the form workflow. createNewData prefills
 * a new bill with the current user's person, primary position and department, today's date, and
 * the company found by walking up the department's parents. setAutoNumber asks getMainOrgUnit for
 * the organisation whose coding rule applies, and createEntryData builds one entry row from
 * variable expressions.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.service.EnactmentServiceProxy;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.codingrule.CodingRuleManagerFactory;
import com.dornemex.eas.base.codingrule.ICodingRuleManager;
import com.dornemex.eas.base.form.app.BusinessSeviceUtil;
import com.dornemex.eas.base.form.extend.flow.app.WFMDocumentFacadeBean;
import com.dornemex.eas.base.multiapprove.MultiApproveFactory;
import com.dornemex.eas.base.permission.ContextUtils;
import com.dornemex.eas.basedata.org.AdminOrgUnitFactory;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.IAdminOrgUnit;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.basedata.org.PositionInfo;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.eas.basedata.person.PersonInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.dynbusiness.util.BusinessProcessUtil;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.CoreBillBaseInfo;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.variable.Variable;
import com.dornemex.util.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class MbosDwpEditHandler extends MbosEditHandler {
	private Logger logger = Logger.getLogger(MbosDwpEditHandler.class);

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 * @param bostype
	 * @throws BOSException
	 */
	public MbosDwpEditHandler(Context ctx, String bostype) throws BOSException {
		super(ctx, bostype);
	}

	/**
	 * 获取业务操作服务
	 * 
	 * @return
	 * @throws BOSException
	 */
	private ICoreBase getBizInstance() throws BOSException {
		// A new service object is created on each call from bostype, so save, submit and delete
		// act on this handler's entity type.
		return (ICoreBase) BOSObjectFactory.createBOSObject(ctx,
				BOSObjectType.create(bostype));
	}

	/**
	 * 保存单据
	 * 
	 * @param modelJson 单据JSON字符串
	 * @return
	 * @throws BOSException
	 * @throws EASBizException
	 */
	public IObjectPK save(String modelJson) throws Exception {
		// The entity is loaded only to create an empty value whose class tells the JSON converter
		// what to build.
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory
				.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		CoreBaseInfo model = (CoreBaseInfo) JSONUtils.convertJsonToObject(ctx,
				modelJson, instance.getClass(), Kson.getGson());
		this.setAutoNumber(model);
		// Numbering comes first so the saved bill already has its number. The workflow call below
		// runs only when the model has a formid key, and it passes false where submit passes true.
		IObjectPK pk = getBizInstance().save(model);
		// 启用工作流
		if(model.containsKey("formid"))
			WFMDocumentFacadeBean.newInstance(ctx).submitToFlowInfo(model,false,model.get("formid").toString());

		return pk;
	}

	/**
	 * 提交单据
	 * 
	 * @param modelJson
	 * @return
	 * @throws BOSException
	 * @throws SQLException
	 */
	@SuppressWarnings("restriction")
	public IObjectPK submit(String modelJson) throws Exception {
		logger.error("start submit");
		IObjectPK pk = null;
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory
				.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		CoreBaseInfo model = (CoreBaseInfo) JSONUtils.convertJsonToObject(ctx,
				modelJson, instance.getClass(), Kson.getGson());
		// getId is dereferenced here, so the JSON must carry the bill's id.
		String[] pks = new String[] { model.getId().toString() };
		// A model flagged with isfromlcjs or isfromlczs goes to the multi-approve service instead,
		// skipping setAutoNumber, the ICoreBase submit and the workflow call. Its key is built
		// from the model's own id.
		if(model.get("isfromlcjs") != null ||model.get("isfromlczs") != null){
			MultiApproveFactory.getLocalInstance(ctx).bizSubmit(model);
			return new ObjectUuidPK(model.getId()) ;
		}
		this.setAutoNumber(model);
		pk = getBizInstance().submit(model);
		logger.error("start wf");
		// 启用工作流
		if(model.containsKey("formid"))
        	WFMDocumentFacadeBean.newInstance(ctx).submitToFlowInfo(model,true,model.get("formid").toString());
		return pk;
	}

	/**
	 * 工作流检查
	 * 
	 * @param billId
	 * @throws BOSException
	 */

	public void checkBeforeWF(String billId) throws BOSException {
		// An empty billId skips the check. Otherwise any process instance for the bill whose state
		// does not begin with closed counts as a running flow, and the submission is refused.
		IEnactmentService wfService = EnactmentServiceProxy
				.getEnacementService(ctx);
		if (!StringUtils.isEmpty(billId)) {
			ProcessInstInfo[] procInsts = wfService
					.getProcessInstanceByHoldedObjectId(billId);
			for (int i = 0; i < procInsts.length; i++) {
				if (!(procInsts[i].getState().startsWith("closed"))) {
					throw new BOSException("单据已提交工作流，请勿重复提交!");
				}
			}
		}
	}

	private void submitWF(String bostype, IObjectPK pk, CoreBaseInfo model)
			throws BOSException, SQLException {
		checkBeforeWF(pk.toString()); // 工作流检查 --> 失败则抛出异常
		// Finds a workflow definition linked through a template to the form entity registered for
		// bostype. Top 1 keeps the first match, and when there is no row no workflow is started.
		String sql = new StringBuilder()
				.append("select top 1 tf.fflowid FLOWID,")
				.append("template.fformid FORMID ").append(" from ")
				.append(" t_bas_templateworkflow tf ").append(" inner join ")
				.append(" t_bas_template template ")
				.append(" on tf.fparentid =template.fid ").append(" inner join ")
				.append(" t_bas_formentity entity ")
				.append(" on template.fformid =entity.fformid ")
				.append(" where entity.fbostype=?").toString();
		IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[] { bostype });
		if (rowset.size() > 0) {
			if (rowset.next()) {
				IEnactmentService wfService = EnactmentServiceFactory
						.createEnactService(ctx);
				String procdefid = rowset.getString("FLOWID");
				String formId = rowset.getString("FORMID");
				// The new process receives the bill id, the form id and the model's number, which
				// is null if none was assigned.
				Map invokeContext = new HashMap();
				invokeContext.put("billidString", pk.toString());
				invokeContext.put("formId", formId);

				//使用在工作流消息通知邮件中，提交人审核通过并生成单据编号后，工作流触发邮件，能取到单据编号
				invokeContext.put("billNo", model.get("number"));

				// The process is created and its first activity completed in one call, as the
				// current caller, with the bill key mapped to itself.
				Map boMap = new HashMap();
				boMap.put(pk, pk);
				wfService.createAndCompleteFiristActivity(procdefid,
						invokeContext, ctx.getCaller().toString(), boMap);
			}
		}
	}

	/**
	 * 删除单据
	 * 
	 * @param pk
	 * @throws BOSException
	 * @throws EASBizException
	 */
	public void delete(String pk) throws BOSException, EASBizException {
		// The id string is wrapped in an ObjectUuidPK for the per-type service.
		getBizInstance().delete(new ObjectUuidPK(pk));
	}

	/**
	 * （重写）创建单据数据
	 * 
	 * @throws BOSException
	 * @throws EASBizException
	 */
	@Override
	public IObjectValue createNewData() throws EASBizException, BOSException {
		IObjectValue instance = super.createNewData();

		/* 填充申请人，申请部门，申请日期，申请岗位 */
		// 申请人,此处只填值 所需要字段
		PersonInfo personinfo = ContextUtils.getUser(ctx).getPerson();
		// Only id, name and number are copied into fresh objects, here and for position,
		// department and company below, so each prefilled reference carries just these fields.
		PersonInfo p = new PersonInfo();
		p.setId(personinfo.getId());
		p.setName(personinfo.getName());
		p.setNumber(personinfo.getNumber());
		instance.put("proposer", p);

		// 申请岗位
		BOSUuid personid = ContextUtils.getUser(ctx).getPerson().getId();
		PositionInfo posinfo = PersonFactory.getLocalInstance(ctx)
				.getPrimaryPosition(personid);
		PositionInfo positionInfo = new PositionInfo();
		positionInfo.setId(posinfo.getId());
		positionInfo.setName(posinfo.getName());
		positionInfo.setNumber(posinfo.getNumber());
		instance.put("position", positionInfo);

		// 申请部门
		AdminOrgUnitInfo admininfo = PersonFactory.getLocalInstance(ctx)
				.getPrimaryAdminOrgUnit(personid);
		AdminOrgUnitInfo admin = new AdminOrgUnitInfo();
		admin.setId(admininfo.getId());
		admin.setName(admininfo.getName());
		admin.setNumber(admininfo.getNumber());
		instance.put("department", admin);

		// 申请日期
		instance.put("requestDate", new Date());
		
		// 归属组织
		AdminOrgUnitInfo cinfo = getCompany(admininfo);
		// getCompany returns null when the parent walk fails, and then a BOSException is thrown.
		if (cinfo == null) {
			throw new BOSException("未找到申请部门的归属组织!");
		}
		AdminOrgUnitInfo c=new AdminOrgUnitInfo();
		c.setId(cinfo.getId());
		c.setName(cinfo.getName());
		c.setNumber(cinfo.getNumber());
		instance.put("orgUnit", c);

		// A fresh id replaces the one the parent already put into the instance.
		instance.put("id", BOSUuid.create(this.bostype));
		return instance;
	}

	/**
	 * 通过部门查询出其归属组织(公司)
	 * 
	 * @param adminOrgUnitInfo
	 * @return
	 */
	private AdminOrgUnitInfo getCompany(AdminOrgUnitInfo adminOrgUnitInfo) {
		// Recurses up the parent chain until isCompanyOrUnit accepts a unit, so a department D
		// under division V under company C is checked as D, then V, then C. An exception in this
		// frame, such as a unit with no parent, is printed and adminInfo is returned, which is
		// still null if the parent lookup did not finish.
		AdminOrgUnitInfo adminInfo = null;
		try {
			if (isCompanyOrUnit(adminOrgUnitInfo)) {
				return adminOrgUnitInfo;
			}
			IAdminOrgUnit iAdmin = AdminOrgUnitFactory.getLocalInstance(ctx);
			adminInfo = iAdmin.getAdminOrgUnitInfo(new ObjectUuidPK(
					adminOrgUnitInfo.getParent().getId().toString()));
			return getCompany(adminInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adminInfo;
	}

	private boolean isCompanyOrUnit(AdminOrgUnitInfo orgUnit) {

		// 单位
		String UNIT = "00000000-0000-0000-0000-00000000000162824988";
		// 公司
		String COMPANY = "00000000-0000-0000-0000-00000000000262824988";
		// A unit matching either layer-type constant is accepted. A null unit or one with no layer
		// type is accepted too, which stops the walk in getCompany at that unit.
		if (orgUnit != null && orgUnit.getUnitLayerType() != null) {
			if (UNIT.equals(orgUnit.getUnitLayerType().getId().toString())
					|| COMPANY.equals(orgUnit.getUnitLayerType().getId()
							.toString())) {
				return true;
			} else {
				return false;
			}

		}
		return true;

	}

	/**
	 * 单据自动编号
	 * 
	 * @param objectValue
	 * @throws EASBizException
	 * @throws BOSException
	 */
	public void setAutoNumber(IObjectValue objectValue) throws EASBizException,
			BOSException {
		// A non-empty number already on the value is kept.
		if (objectValue.get("number") != null
				&& objectValue.get("number").toString().length() > 0) {
			logger.error("setAutoNumber number is not null ");
			return;
		}
		OrgUnitInfo mainOrg = getMainOrgUnit(objectValue);
		// With no main organisation the number stays empty. Otherwise numbers are drawn from that
		// organisation's coding rule until one is not already used by another bill.
		if (mainOrg != null) {
			ICodingRuleManager iCodingRuleManager = (ICodingRuleManager) BusinessProcessUtil
					.getBizInterface(ctx, CodingRuleManagerFactory.class);
			do {
				String number = iCodingRuleManager.getNumber(objectValue,
						mainOrg.getId().toString());
				objectValue.setString("number", number);
				logger.error("setAutoNumber number " + number);
			} while (BusinessSeviceUtil.isExistsSameNumber(ctx, objectValue));
		}
	}

	/**
	 * 取得主组织
	 * 
	 * @param objectValue
	 * @return
	 */
	public OrgUnitInfo getMainOrgUnit(IObjectValue objectValue) {
		// A bill naming a non-blank business-organisation property takes the organisation from
		// that property, which is null if the property is unset. Any other value falls back to the
		// current company in the context.
		if ((objectValue instanceof CoreBillBaseInfo)
				&& (((CoreBillBaseInfo) objectValue).getBizOrgPropertyName() != null)) {
			String mainOrgProperty = ((CoreBillBaseInfo) objectValue)
					.getBizOrgPropertyName();
			if ((objectValue != null) && (mainOrgProperty != null)
					&& (mainOrgProperty.trim().length() > 0)) {
				return (OrgUnitInfo) objectValue.get(mainOrgProperty);
			}
		}
		return (OrgUnitInfo) ContextUtils.getCurrentCompanyInfo(this.ctx);
	}

	/**
	 * 创建分录数据
	 * 
	 * @throws BOSException
	 * @throws EASBizException
	 */
	public IObjectValue createEntryData(String initMap, String entryName)
			throws EASBizException, BOSException {
		Map entryMap = com.dornemex.mbos.metadata.Utils.loadSubEntity(this.ctx, this.bostype, entryName);
		String fullName = (String) entryMap.get("fullName");
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory
				.getMetaDataLoader(ctx)
				.getEntity(new MetaDataPK(fullName));
		IObjectValue instance = Utils.newObjectValueInstance(entityObjectInfo);
		// Only keys beginning with entryName whose values begin with @@ are used, and each such
		// value is evaluated by Variable.execute.
		HashMap map = (HashMap) JSONUtils.convertJsonToObject(ctx, initMap,
				HashMap.class);
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			// entries.headNumber
			String key = iterator.next().toString();
			String value = map.get(key).toString();
			if (key.indexOf(entryName) == 0 && value.indexOf("@@") == 0) {
				// The property is the part after the first dot, so entries.headNumber gives
				// headNumber. A key with no dot gives index 0 and is used whole.
				int index = key.indexOf(".") + 1;
				instance.put(key.substring(index), Variable.execute(this.ctx,
						value));
			}
		}
		return instance;
	}

}
