/*
 * Handles edits of core bills of the handler's bostype. Each write converts client JSON into the
 * entity's value class, found through the metadata loader, and hands it to a business object
 * created for that call. submit can first attach designated next performers, then chooses between
 * multi-level approval for bills from a workflow, the batch submitRelations path for supply chain
 * bills, and a plain submit. createEntryData builds an unsaved entry row with variable-based
 * initial values and a fresh id.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.framework.batch.BatchExecuteParamsEntry;
import com.dornemex.bos.framework.batch.BatchExecuteResult;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.bot.BOTRelationCollection;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.multiapprove.MultiApproveFactory;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.CoreBillBaseInfo;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.eas.scm.common.ISCMBillBase;
import com.dornemex.eas.scm.common.SCMBillBaseInfo;
import com.dornemex.mbos.variable.Variable;
import com.dornemex.util.BaseException;
import com.dornemex.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MbosCoreBillEditHandler extends MbosEditHandler {
    private static Logger logger = Logger.getLogger(MbosCoreBillEditHandler.class);
	public MbosCoreBillEditHandler(Context ctx, String bostype) throws BOSException {
		super(ctx, bostype);
	}
	private ICoreBase getBizInstance() throws BOSException {
        return (ICoreBase)BOSObjectFactory.createBOSObject(this.ctx, BOSObjectType.create(this.bostype));
	}

	/**
	 * The new instance is made only so its runtime class tells the JSON converter which class to
	 * build; the result is cast to CoreBaseInfo.
	 */
	public IObjectPK save(String modelJson) throws BOSException, EASBizException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(BOSObjectType.create(this.bostype));
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		CoreBaseInfo model = (CoreBaseInfo)JSONUtils.convertJsonToObject(this.ctx, modelJson, instance.getClass(), Kson.getGson());
		return this.getBizInstance().save(model);
	}
	
	/**
	 * 流程中指定下一步参与人
	 * @param model
	 * @param nextPerson
	 * @throws BOSException 
	 */
	private static void savePerformList(CoreBaseInfo model,String nextPerson)
			throws BOSException {
		Map perMap = new HashMap();
		// nextPerson has the form act1:p1,p2|act2:p3, giving {act1=[p1,p2], act2=[p3]}; each
		// segment needs a colon or acts[1] throws before the try, and a repeated activity keeps
		// its last list.
		String[] actPersons = nextPerson.split("[|]");
		for (int i = 0; i < actPersons.length; i++) {
			String actPerson = actPersons[i];
			List person = new ArrayList();
			String[] acts = actPerson.split("[:]");
			String[] persons = acts[1].split("[,]");
			for (int j = 0; j < persons.length; j++) {
				person.add(persons[j]);
			}
			perMap.put(acts[0], person);
		}
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// The map is Java-serialized, turned into a string by StringUtils.byteArrayToString
			// and set as the DesignateNextActivityPerformerWhenSubmit property; any failure here
			// becomes a BOSException.
			oos.writeObject(perMap);
			oos.flush();
			byte[] valueByteArray = baos.toByteArray();
			String result = StringUtils.byteArrayToString(valueByteArray);
			model.setExtendedProperty("DesignateNextActivityPerformerWhenSubmit", result);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			throw new BOSException("指定下一步参与人发生异常:"+e.getMessage());
		} finally {
			if(oos!=null){
				try {oos.close();} catch (IOException e) {}
			}
			if(baos!=null){
				try {baos.close();} catch (IOException e) {}
			}
		}
	}

	public IObjectPK submit(String modelJson) throws Throwable {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(BOSObjectType.create(this.bostype));
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		CoreBaseInfo model = (CoreBaseInfo)JSONUtils.convertJsonToObject(this.ctx, modelJson, instance.getClass(), Kson.getGson());
		//如果有指定下一步参与人，需要提交时指定
		if(model.get("workflowNextPerson")!= null){
			String value = (String) model.get("workflowNextPerson");
			savePerformList(model,value);
		}
		// Either flag being present, whatever its value, sends the bill through
		// MultiApproveFactory; the key returned is built from the model's id.
		if(model.get("isfromlcjs")!=null||model.get("isfromlczs")!=null){//来自流程时通过多级审批提交
			MultiApproveFactory.getLocalInstance(this.ctx).bizSubmit(model);
			return new ObjectUuidPK(model.getId());
		}else{
			if(model instanceof SCMBillBaseInfo){//如果是供应链单据，通过批量框架提交
				BatchExecuteParamsEntry[] entries = new BatchExecuteParamsEntry[1];
				// One entry whose arguments match submitRelations(CoreBillBaseInfo,
				// BOTRelationCollection): the model and an empty relation collection.
				entries[0] = new BatchExecuteParamsEntry(new Class[]{CoreBillBaseInfo.class,BOTRelationCollection.class});
				entries[0].add(model);
				entries[0].add(new BOTRelationCollection());
				try {
					BatchExecuteResult result = ((ISCMBillBase)getBizInstance()).batchExecute("submitRelations", new Class[]{CoreBillBaseInfo.class,BOTRelationCollection.class}, entries);
					// Only the first exception in the batch result is logged and rethrown.
					if(result.getExceptions().length>0&&result.getExceptions()[0]!=null){
						logger.error(result.getExceptions()[0].getMessage(),result.getExceptions()[0]);
						throw result.getExceptions()[0];
					}
					return new ObjectUuidPK(model.getId());
				} catch (BaseException e) {
					logger.error("批量框架问题"+e.getMessage(),e);
					throw e;
				}
			}
			// Reached only for bills that are not SCMBillBaseInfo, since that branch returns or
			// throws; any failure is rethrown as a BOSException carrying only the message.
			try {
				return this.getBizInstance().submit(model);
			} catch (Throwable e) {
				logger.error(e.getMessage(),e);
				throw new BOSException(e.getMessage());
			}
		}

	}

	public void delete(String pk) throws BOSException, EASBizException {
		this.getBizInstance().delete(new ObjectUuidPK(pk));
	}

	@Override
	public IObjectValue createNewData() throws EASBizException, BOSException {
		return super.createNewData();
	}
	public IObjectValue createEntryData(String initMap,String entryName) throws EASBizException, BOSException {
		//先加载分录类型
		Map entryMap = com.dornemex.mbos.metadata.Utils.loadSubEntity(ctx, bostype, entryName);
		String fullName = (String)entryMap.get("fullName");
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(new MetaDataPK(fullName));
		IObjectValue instance = Utils.newObjectValueInstance(entityObjectInfo);
		HashMap map = (HashMap)JSONUtils.convertJsonToObject(ctx,initMap,HashMap.class);
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			String value = map.get(key).toString();
			if(key.indexOf(entryName) == 0 && value.indexOf("@@")==0){
				int index = key.indexOf(".")+1;
				instance.put(key.substring(index), Variable.execute(ctx, value));
			}
		}
		// A new id of the entry's type is assigned; the row is returned, not saved.
		instance.put("id", BOSUuid.create(entityObjectInfo.getType()));
		return instance;
		
	}
	
}
