/*
 * Serves bill push and pull requests for an API layer; each public method takes a map of string
 * parameters, with comma-separated bill ids under keys such as billIds. createTo runs a conversion
 * rule over the selected source bills and reports the created bills. fillDestType and
 * fillSourceType turn the rule store's "types|aliases" string into display lists. fillPullRules
 * and fillRules list rules with their rebuild setting and default filter; fillRules first drops
 * rules that some selected bill fails. Instances hold the Context given to the factory methods,
 * but createTo and rebuildCheck use the current session's Context instead.
 */
package com.dornemex.mbos.apiserver.impl.v100;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectStringPK;
import com.dornemex.bos.framework.DynamicObjectFactory;
import com.dornemex.bos.framework.IDynamicObject;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.bot.BOTMappingCollection;
import com.dornemex.bos.metadata.bot.BOTMappingFactory;
import com.dornemex.bos.metadata.bot.BOTMappingInfo;
import com.dornemex.bos.metadata.bot.BOTRelationCollection;
import com.dornemex.bos.metadata.bot.BOTRelationFactory;
import com.dornemex.bos.metadata.bot.DefineSysEnum;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterCollection;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.sql.ParserException;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.botp.BOTPException;
import com.dornemex.eas.base.botp.BotpExtConfigHelper;
import com.dornemex.eas.base.btp.BTPException;
import com.dornemex.eas.base.btp.BTPManagerFactory;
import com.dornemex.eas.base.btp.BTPTransformResult;
import com.dornemex.eas.framework.CoreBaseCollection;
import com.dornemex.eas.framework.CoreBillBaseCollection;
import com.dornemex.eas.framework.CoreBillBaseInfo;
import com.dornemex.eas.util.StringUtil;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BotpService_V100 
{
	
	/**
	 * 日志记录器
	 */
	private static Logger logger = Logger
			.getLogger(BotpService_V100.class);

	/**
	 * 
	 * 描述 上下文
	 */
	private Context ctx;
	
	/**
	 * Instances are made only through the two static factory methods, so the ctx field is set
	 * right after construction.
	 */
	private BotpService_V100() {

	}
	
	/**
	 * Builds a new instance on each call and binds it to the given context; nothing is cached or
	 * shared between instances.
	 */
	public static BotpService_V100 getLocalInstance(Context ctx) {
		BotpService_V100 instance = new BotpService_V100();
		instance.ctx = ctx;
		return instance;
	}
	
	/**
	 * Behaves exactly like getLocalInstance: a fresh instance bound to the given context.
	 */
	public static BotpService_V100 getInstance(Context ctx) {
		BotpService_V100 instance = new BotpService_V100();
		instance.ctx = ctx;
		return instance;
	}
	
	/**
	 * 上下文，执行单推
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public Map createTo(Map<String, String> paramMap) throws IOException {

		// This local ctx shadows the field, so the conversion runs under the session's context
		// rather than the one passed to the factory method.
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String mappingid = paramMap.get("mappingid");
		String entryNames = paramMap.get("entryNames");
		String entrystr = paramMap.get("entryids");
		String srcBillIds = paramMap.get("billIds");
		// Only a missing billIds yields null; the other keys are read without a presence check.
		if (srcBillIds == null)
			return null;
		String[] idList = srcBillIds.split(",");
		List entryids = new ArrayList();
		// When entryids is null or empty, the list stays empty and is passed to the transform that
		// way.
		if (!StringUtils.isEmpty(entrystr)) {
			String[] entryArray = entrystr.split(",");
			for (int i = 0; i < entryArray.length; i++) {
				entryids.add(entryArray[i]);
			}
		}
		// The same string key loads the mapping's source and target entity names and is also
		// passed to the transform as the rule to apply.
		IObjectPK botMappingId = new ObjectStringPK(mappingid);
		try {
			BOTMappingInfo mappingInfo = BOTMappingFactory.getLocalInstance(ctx).getMappingInfoByPK(botMappingId);

			// The source ids, a one-element array holding entryNames, the entry ids and both
			// entity names from the mapping drive the conversion; the result carries the created
			// destination bills.
			BTPTransformResult btpResult = BTPManagerFactory.getLocalInstance(ctx).transformForBotp(idList,
					new String[] { entryNames }, entryids, null,mappingInfo.getDestEntityName(), botMappingId,mappingInfo.getSrcEntityName());
			IObjectCollection destBillCols = btpResult.getBills();
			// The default label is kept when nothing was created; otherwise it becomes the entity
			// alias of the first created bill's type, so mixed target types report only the first.
			String alias="单据";
			if (destBillCols != null && destBillCols.size() > 0) {
				CoreBillBaseInfo destBillInfo = (CoreBillBaseInfo) destBillCols.getObject(0);
				BOSObjectType bostype = destBillInfo.getBOSType();
				alias = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(bostype).getAlias();
				
			}
			String ids = "";
			String number= "";
			// A null result collection counts as zero bills, so the map still comes back, with
			// empty ids and number.
			int count = destBillCols == null ? 0 : destBillCols.size();
			// ids joins every created id with commas, while number keeps at most five bill numbers
			// and then "...". For seven bills: i=0..4 give "N0,N1,N2,N3,N4", i=5 adds ",..." and
			// i=6 adds nothing.
			for (int i = 0; i < count; i++) {
				CoreBillBaseInfo destBillInfo = (CoreBillBaseInfo) destBillCols.getObject(i);
				
				if (i != 0) {
					ids = (ids + ",");
					if (i <= 5)
						number = (number + ",");
				}
				ids = (ids + destBillInfo.getId().toString());
				if (i==5&&destBillCols.size()>5) {
					number = (number + "...");
				} else if (i < 5) {
					number = (number + destBillInfo.getNumber());
				}
				
				
			}
			// The caller receives the keys ids, alias and number as strings.
			Map map = new HashMap();
			map.put("ids", ids);
			map.put("alias", alias);
			map.put("number", number);
			return map;
		} catch (Exception e) {
			// Every failure, including a bad mapping id or a failed conversion, goes through
			// ExceptionUtils with this logger and context before being thrown.
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}

	}
	
	/**
	 * 上下文，获得所选单据生成的目标单据类型列表
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public List fillDestType(Map<String, String> paramMap) throws IOException {
			// Only billIds is read. The bill type comes from the first id's UUID, so all selected
			// bills are taken to share that type.
			String id = paramMap.get("billIds");
			if (id == null)
				return null;
			String[] idArray = id.split(",");
			// This guards input made only of commas: ",,".split(",") returns an empty array, while
			// "" returns one empty element.
			if (idArray.length <= 0)
				return null;

			BOSUuid billID = BOSUuid.read(idArray[0]);
			String targetTypeAndAliasString;
			try {
				// The rule store answers with one string of the form "typeA,typeB|aliasA,aliasB":
				// target types of rules whose source is this bill type, followed by their display
				// names.
				targetTypeAndAliasString = BOTMappingFactory.getLocalInstance(ctx).getTargetBillTypeList(billID.getType().toString());
			} catch (Exception e) {
				throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
			}

			String[] targetTypeAndAlias = StringUtil.split(targetTypeAndAliasString, "|");
			// Any answer that does not split into exactly two parts on "|" is reported as "no
			// suitable rule".
			if (targetTypeAndAlias.length != 2) {
				throw new ExceptionUtils(logger).wrapMbosException(new BOSException("没有合适的规则"), ctx);
			}

			String targetBillTypeString = targetTypeAndAlias[0];
			String targetAliasString = targetTypeAndAlias[1];

			// Aliases pair with types by position, so the alias at index i is read for the type at
			// index i.
			String[] targetAlias = StringUtil.split(targetAliasString, ",");

			String[] targetBillType = StringUtil.split(targetBillTypeString, ",");

			List<String> destBosType = new LinkedList();
			int count = targetBillType.length;
			for (int i = 0; i < count; i++)
				destBosType.add(targetBillType[i]);

			List<String> destTypeList = null;

			List<Map<String, String>> resultList=new ArrayList();
			if (destBosType != null && destBosType.size() >= 1) {
				// Each type becomes one map, e.g. "T1,T2|Order,Invoice" gives [{displayname=Order,
				// bostype=T1}, {displayname=Invoice, bostype=T2}].
				for (int i = 0; i < targetBillType.length; i++) {
					String targetBillDisplayName = targetAlias[i];

					if (destTypeList == null || (destTypeList != null && destTypeList.contains(targetBillType[i]))) {
						Map<String, String> map  = new HashMap();
						map.put("displayname", targetBillDisplayName);
						map.put("bostype",  targetBillType[i]);
						resultList.add(map);
					}
					
				}
				
				return resultList;
			}

			// Reached only when the type list splits into no entries.
			return null;
	}
	
	/**
	 * 上下文，获得所选的单据作为源单时，对应的反推目标单据类型列表
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public List fillSourceType(Map<String, String> paramMap) throws IOException {
		// Same parsing as fillDestType, but the store is queried for rules whose target is this
		// bill type, so the types listed are possible source types.
		String id = paramMap.get("billIds");
		if (id == null)
			return null;
		String[] idArray = id.split(",");
		if (idArray.length <= 0)
			return null;

		BOSUuid billID = BOSUuid.read(idArray[0]);
		String targetTypeAndAliasString;
		try {
			targetTypeAndAliasString = BOTMappingFactory.getLocalInstance(ctx).getSourceBillTypeListAndAlias(billID.getType().toString());
		} catch (Exception e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}

		// The same two-part "types|aliases" layout is required; otherwise the "no suitable rule"
		// error is raised.
		String[] targetTypeAndAlias = StringUtil.split(targetTypeAndAliasString, "|");
		if (targetTypeAndAlias.length != 2) {
			throw new ExceptionUtils(logger).wrapMbosException(new BOSException("没有合适的规则"), ctx);
		}

		String targetBillTypeString = targetTypeAndAlias[0];
		String targetAliasString = targetTypeAndAlias[1];

		String[] targetAlias = StringUtil.split(targetAliasString, ",");

		String[] targetBillType = StringUtil.split(targetBillTypeString, ",");

		List<String> destBosType = new LinkedList();
		int count = targetBillType.length;
		for (int i = 0; i < count; i++)
			destBosType.add(targetBillType[i]);

		List<String> destTypeList = null;

		List<Map<String, String>> resultList=new ArrayList();
		if (destBosType != null && destBosType.size() >= 1) {
			// One map per source type, with its alias under displayname and the type under
			// bostype.
			for (int i = 0; i < targetBillType.length; i++) {
				String targetBillDisplayName = targetAlias[i];

				if (destTypeList == null || (destTypeList != null && destTypeList.contains(targetBillType[i]))) {
					Map<String, String> map  = new HashMap();
					map.put("displayname", targetBillDisplayName);
					map.put("bostype",  targetBillType[i]);
					resultList.add(map);
				}
				
			}
			
			return resultList;
		}

		return null;
}
	
	/**
	 * 上下文，获得对应的上游单据生成所选单据的规则列表
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public List fillPullRules(Map<String, String> paramMap) throws IOException {
		List<Map<String, String>> resultList=new ArrayList();
		// The source type comes from the caller, while the target type is taken from the first
		// selected bill's UUID.
		String sourceBillType = paramMap.get("sourceType");
		String id = paramMap.get("billIds");
		if (id == null)
			return null;
		String[] idArray = id.split(",");
		if (idArray.length <= 0)
			return null;

		BOSUuid billID = BOSUuid.read(idArray[0]);
		BOTMappingCollection botMappingCols = new BOTMappingCollection();
		try {
			String targetBillType = billID.getType().toString();
			// Only rules of the BTP kind between the two types are fetched; they are copied into
			// botMappingCols, which the loop below reads by index.
			BOTMappingCollection botMappingCollection =BOTMappingFactory.getLocalInstance(ctx).getMappingCollectionForSelect(sourceBillType, targetBillType, DefineSysEnum.BTP);
			Iterator iter = botMappingCollection.iterator();
			while (iter.hasNext()) {
				BOTMappingInfo mappingInfo = (BOTMappingInfo) iter.next();
				botMappingCols.add(mappingInfo);
			}
		} catch (Exception exception) {
			throw new ExceptionUtils(logger).wrapMbosException(exception, ctx);
		}

		if (botMappingCols != null) {
			int count = botMappingCols.size();
			for (int i = 0; i < count; i++) {
				// Each rule is reported with alias, name, id, isTempSave as a decimal string,
				// reBuildControl and, when non-empty, defaultfilter.
				Map<String, String> map  = new HashMap();
				map.put("alias", botMappingCols.get(i).getAlias());
				map.put("name",  botMappingCols.get(i).getName());
				map.put("id", (botMappingCols.get(i).getId()).toString());
				map.put("isTempSave", (new Integer(botMappingCols.get(i).getIsTempSave())).toString());

				// The rebuild setting defaults to "1" and keeps that value when the rule has no
				// extended config or the config gives an empty setting.
				String reBuildControl = "1";
				try {

					BOTMappingInfo botMappingInfo = botMappingCols.get(i);
					String extconfig = botMappingInfo.getExtConfig();
					BotpExtConfigHelper.ExtConfigInfo info = null;
					// XMLProcessor is an inner class, so it needs an enclosing BotpExtConfigHelper
					// instance; marshallingExtConfig parses the rule's extended config string.
					BotpExtConfigHelper.XMLProcessor processor = new BotpExtConfigHelper().new XMLProcessor();
					if (!(extconfig == null || extconfig.equals(""))) {
						info = processor.marshallingExtConfig(extconfig);
						reBuildControl = info.getReBuildControl();
						if (reBuildControl == null || reBuildControl.equals(""))
							reBuildControl = "1";
					}


					// The combined rule filter has its entry conditions already folded into the
					// head filter, so its text is sent only when that head filter has items.
					EntityViewInfo viewInfo = getQueryFilterFromBotMapping(botMappingInfo);
					if (viewInfo.getFilter() != null && viewInfo.getFilter().getFilterItems().size() > 0)
					{
						String defaultfilter = viewInfo.getFilter().toString();
						map.put("defaultfilter", defaultfilter);
					}

				} catch (Exception e) {
					// A parse failure in any one rule aborts the whole list instead of skipping
					// that rule.
					throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
				}

				map.put("reBuildControl",  reBuildControl);
				resultList.add(map);
				
			}
			return resultList;
		} else {
			return resultList;
		}
		
		
	}
	
	
	/**
	 * 上下文，获得对应的上游单据类型，生成某一类型或者下游单据的规则列表。规则过滤，是根据已选所有上游单据必须满足其中一条规则
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public List fillRules(Map<String, String> paramMap) throws IOException {
		List<Map<String, String>> resultList=new ArrayList();

		// destType is required; when it is missing, the BTP error for missing mapping info is
		// raised before any bill is loaded.
		String targetBillType = paramMap.get("destType");
		String srcBillIDs = paramMap.get("billIds");


		if (targetBillType == null)
			throw new ExceptionUtils(logger).wrapMbosException(new BTPException(BTPException.MAPPINGINFONULLERROR), ctx);

		// A null or empty billIds, or ids that match no stored bill, makes the method return null.
		CoreBillBaseCollection srcBillInfos = getSrcBillCollection(srcBillIDs);
		if (srcBillInfos == null || srcBillInfos.size() <= 0)
			return null;


		BOTMappingCollection botMappingCols = new BOTMappingCollection();
		try {
			// The source type is read from the first loaded bill; the rule lookup also receives
			// the raw id array.
			String sourceBillType = srcBillInfos.get(0).getBOSType().toString();
			BOTMappingCollection botMappingCollection =BOTMappingFactory.getLocalInstance(ctx).getMappingCollectionForSelectUseRuleFilter(sourceBillType, targetBillType, DefineSysEnum.BTP, new HashMap(),
					srcBillIDs.split(","), null, new ArrayList(), new SelectorItemCollection());
			Iterator iter = botMappingCollection.iterator();
			while (iter.hasNext()) {
				BOTMappingInfo mappingInfo = (BOTMappingInfo) iter.next();

				try {
					// acceptMapping throws BOTPException when some selected bill fails the rule's
					// filter; that rule is dropped and the loop goes on. Other exceptions reach
					// the outer catch and abort the call.
					acceptMapping(srcBillInfos, mappingInfo, DynamicObjectFactory.getLocalInstance(ctx));
				} catch (BOTPException ex) {
					continue;
				}
				botMappingCols.add(mappingInfo);
			}
		} catch (Exception exception) {
			throw new ExceptionUtils(logger).wrapMbosException(exception, ctx);
		}

		
		if (botMappingCols!=null) {
			int count = botMappingCols.size();
			for (int i = 0; i < count; i++) {
				Map<String, String> map  = new HashMap();
				// Rules that survived the filter are reported with the same keys and defaults as
				// in fillPullRules.
				map.put("alias", botMappingCols.get(i).getAlias());
				map.put("name",  botMappingCols.get(i).getName());
				map.put("id", (botMappingCols.get(i).getId()).toString());
				map.put("isTempSave", (new Integer(botMappingCols.get(i).getIsTempSave())).toString());

				String reBuildControl = "1";
				try {

					BOTMappingInfo botMappingInfo = botMappingCols.get(i);
					String extconfig = botMappingInfo.getExtConfig();
					BotpExtConfigHelper.ExtConfigInfo info = null;
					BotpExtConfigHelper.XMLProcessor processor = new BotpExtConfigHelper().new XMLProcessor();
					if (!(extconfig == null || extconfig.equals(""))) {
						info = processor.marshallingExtConfig(extconfig);
						reBuildControl = info.getReBuildControl();
						if (reBuildControl == null || reBuildControl.equals(""))
							reBuildControl = "1";
					}


					EntityViewInfo viewInfo = getQueryFilterFromBotMapping(botMappingInfo);
					if (viewInfo.getFilter() != null && viewInfo.getFilter().getFilterItems().size() > 0)
					{
						String defaultfilter = viewInfo.getFilter().toString();
						map.put("defaultfilter", defaultfilter);
					}

				} catch (Exception e) {
					throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
				}

				map.put("reBuildControl",  reBuildControl);
				resultList.add(map);
				
			}
			return resultList;
		} else {
			return resultList;
		}
	}
	
	/**
	 * 上下文，提供对已选单据在点单推生成目标单据时，按照指定的单据类型，重新构建。这里返回判断，如果已经点单推过，返回
	 * true，否则返回false
	 * @param paramMap
	 * @return
	 * @throws IOException 
	 */
	public boolean rebuildCheck(Map<String, String> paramMap) throws IOException {
		// Like createTo, this uses the session's context rather than the instance field.
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String destType = paramMap.get("destType");
		String billIds = paramMap.get("billIds");
		EntityViewInfo viewInfo = new EntityViewInfo();
		FilterInfo filterBill = new FilterInfo();
		FilterInfo filterMapping = new FilterInfo();
		// billIds is passed whole as the INCLUDE value, so a comma list matches any of its ids.
		// Joined with the destEntityID condition, a relation counts only if it was made from one
		// of these bills into the given type.
		filterBill.getFilterItems().add(new FilterItemInfo("srcObjectID", billIds, CompareType.INCLUDE));
		filterMapping.getFilterItems().add(new FilterItemInfo("destEntityID", destType, CompareType.EQUALS));
		try {
			filterBill.mergeFilter(filterMapping, "And");
			viewInfo.setFilter(filterBill);
			BOTRelationCollection relations = BOTRelationFactory.getLocalInstance(ctx).getCollection(viewInfo);
			// One or more matching relations mean the bills were already pushed to this type.
			if(relations!=null && relations.size()!=0)
			{
				return true;
			}
			else return false;

		} catch (Exception e) {
			// A failed query is answered like an existing relation, so the caller sees true.
			return true;
		} 
	}

	private void acceptMapping(IObjectCollection sourceBillCollection, BOTMappingInfo mappingInfo, IDynamicObject iDynObj) throws BOSException, BOTPException {
		// The first bill's type is used for the query; fillRules only calls this with a non-empty
		// collection.
		IObjectValue sourceBill0 = sourceBillCollection.getObject(0);
		boolean hasEntryFilter = false;
		EntityViewInfo evi = getBOTMappingFilter(mappingInfo);
		// The head id and each filtered entry's id are selected so the entries come back in the
		// result for the per-entry check below.
		evi.getSelector().add("id");
		FilterInfo filterInfo = evi.getFilter();
		if (evi.getEntryFilters() != null && evi.getEntryFilters().size() > 0) {
			hasEntryFilter = true;
			int count = evi.getEntryFilters().size();
			for (int i = 0; i < count; i++) {
				FilterInfo entryFilter = (FilterInfo) evi.getEntryFilters().get(i);
				String entryName = entryFilter.getEntryName();
				evi.getSelector().add(entryName + ".id");
			}
		}
		// With no head conditions and no entry filters, the rule accepts every bill, and no query
		// is run.
		if (!(filterInfo != null && filterInfo.getFilterItems().size() != 0 || evi.getEntryFilters() != null && evi.getEntryFilters().size() != 0))
			return;
		List billIdList = new ArrayList();
		int count = sourceBillCollection.size();
		for (int i = 0; i < count; i++)
			billIdList.add(sourceBillCollection.getObject(i).get("id"));

		// mergeFilterWithIdList changes a non-null filter in place, so evi already carries the id
		// restriction; only a null filter needs the new one set on evi.
		FilterInfo newHeadFilterInfo = mergeFilterWithIdList(billIdList, filterInfo);
		if (filterInfo == null) {
			filterInfo = newHeadFilterInfo;
			evi.setFilter(newHeadFilterInfo);
		}
		// Each entry filter is limited to the entry rows of the selected bills that are held in
		// memory. Bills whose entry property is missing or not a collection add no rows, and the
		// filter object is changed in place, so its return value is not needed.
		if (hasEntryFilter) {
			int es = evi.getEntryFilters().size();
			for (int e = 0; e < es; e++) {
				FilterInfo entryFilterInfo = (FilterInfo) evi.getEntryFilters().get(e);
				String entryName = entryFilterInfo.getEntryName();
				List entryIdList = new ArrayList();
				int count1 = sourceBillCollection.size();
				for (int i = 0; i < count1; i++) {
					IObjectValue srcBillInfo = sourceBillCollection.getObject(i);
					if (srcBillInfo.get(entryName) == null || !(srcBillInfo.get(entryName) instanceof IObjectCollection))
						continue;
					IObjectCollection entryCols = (IObjectCollection) srcBillInfo.get(entryName);
					int entryCount = entryCols.size();
					for (int j = 0; j < entryCount; j++)
						entryIdList.add(entryCols.getObject(j).get("id"));

				}

				mergeFilterWithIdList(entryIdList, entryFilterInfo);
			}
		}

		ArrayList errorBillCollection = new ArrayList();
		// The query returns only the selected bills that meet the rule, loaded with the entry rows
		// that meet each entry filter.
		IObjectCollection filteredCols = iDynObj.getCollection(sourceBill0.getBOSType(), evi);
		List filteredIdList = new ArrayList();
		int count1 = filteredCols.size();
		for (int i = 0; i < count1; i++) {
			IObjectValue filteredInfo = filteredCols.getObject(i);
			boolean flag = true;
			if (hasEntryFilter) {
				// 有分录过滤时，每个分录都必须有符合条件的行
				int es = evi.getEntryFilters().size();
				for (int e = 0; e < es; e++) {
					FilterInfo entryFilterInfo = (FilterInfo) evi.getEntryFilters().get(e);
					String entryName = entryFilterInfo.getEntryName();
					// An entry that comes back missing, of the wrong type or empty means no row of
					// that entry met its filter.
					if (filteredInfo.get(entryName) == null || !(filteredInfo.get(entryName) instanceof IObjectCollection) || ((IObjectCollection) filteredInfo.get(entryName)).size() <= 0) {
						flag = false;
						break;
					}
				}

				if (flag)
					filteredIdList.add(filteredInfo.get("id").toString());
			} else {
				filteredIdList.add(filteredInfo.get("id").toString());
			}
		}

		// The map serves as a set of the ids that passed; its values are unused.
		HashMap pkListMap = new HashMap();
		for (int i = 0; i < filteredIdList.size(); i++)
			pkListMap.put(filteredIdList.get(i), null);

		// Each selected bill must be a CoreBillBaseInfo; any whose id did not come back is a
		// failure.
		for (Iterator iter = sourceBillCollection.iterator(); iter.hasNext();) {
			CoreBillBaseInfo sourceBillInfo = (CoreBillBaseInfo) iter.next();
			if (!pkListMap.containsKey(sourceBillInfo.getId().toString()))
				errorBillCollection.add(sourceBillInfo);
		}

		// Failing bill numbers are joined with trailing spaces, e.g. B1 and B3 failing gives "B1
		// B3 ", and passed as the message argument of ILLEGALBILLLIST.
		if (errorBillCollection.size() > 0) {
			StringBuffer billNumberList = new StringBuffer();
			for (Iterator iter2 = errorBillCollection.iterator(); iter2.hasNext();) {
				CoreBillBaseInfo sourceBillInfo = (CoreBillBaseInfo) iter2.next();
				billNumberList.append(sourceBillInfo.getNumber());
				billNumberList.append(" ");
			}

			throw new BOTPException(BOTPException.ILLEGALBILLLIST, new Object[] { billNumberList.toString() });
		}
		return;
	}
	
	// 在过滤条件上追加 id 范围条件，并以 and 合并掩码
	private FilterInfo mergeFilterWithIdList(List idList, FilterInfo filterInfo) {
		// Mask strings refer to filter items as "#index", so the new id item's index must fit into
		// them. Two items with no mask give "#0 and #1", then "(#0 and #1) and (#2)"; an empty
		// filter ends with just "#0".
		int index = 0;
		StringBuffer sbMaskString = new StringBuffer();
		if (filterInfo == null)
			filterInfo = new FilterInfo();
		// A mask is built only when none exists, ANDing all current items; an existing mask is
		// kept as written.
		if (filterInfo.getMaskString() == null || filterInfo.getMaskString().length() == 0) {
			for (Iterator iterFilter = filterInfo.getFilterItems().iterator(); iterFilter.hasNext();) {
				iterFilter.next();
				if (index != 0)
					sbMaskString.append(" and ");
				sbMaskString.append("#" + String.valueOf(index));
				index++;
			}

			filterInfo.setMaskString(sbMaskString.toString());
		}
		StringBuffer sbNewMaskString = new StringBuffer();
		index = 0;
		// The ids are joined with commas into one INCLUDE value.
		String strIdLists = com.dornemex.util.StringUtils.arrayToString(idList.toArray(), ",");
		// The new item's index is the item count read before the add, which is where the add
		// places it.
		sbNewMaskString.append((new StringBuilder("#")).append(String.valueOf(filterInfo.getFilterItems().size())).toString());
		filterInfo.getFilterItems().add(new FilterItemInfo("id", strIdLists, CompareType.INCLUDE));
		if (filterInfo.getMaskString() != null && filterInfo.getMaskString().length() != 0)
			filterInfo.setMaskString((new StringBuilder("(")).append(filterInfo.getMaskString()).append(") and (").append(sbNewMaskString.toString()).append(")").toString());
		else
			filterInfo.setMaskString(sbNewMaskString.toString());
		return filterInfo;
	}
	
	private EntityViewInfo getBOTMappingFilter(BOTMappingInfo mappingInfo) throws BOSException {
		EntityViewInfo entityViewInfo;
		// With no rule filter, an empty FilterInfo is still set, so callers can read getFilter
		// without a null check.
		if (StringUtils.isEmpty(mappingInfo.getExtRule().getFilter())) {
			entityViewInfo = new EntityViewInfo();
			FilterInfo filterInfo = new FilterInfo();
			entityViewInfo.setFilter(filterInfo);
		} else {
			try {
				entityViewInfo = new EntityViewInfo(mappingInfo.getExtRule().getFilter());
			} catch (ParserException exc) {
				// A parse error in the rule filter text is rethrown as BOSException, keeping the
				// cause.
				throw new BOSException(exc.getMessage(), exc);
			}
		}
		return entityViewInfo;
	}
	
	private CoreBillBaseCollection getSrcBillCollection(String srcBillIds)
	{
		if (srcBillIds == null)
			return null;
		// All ids are looked up as one bill type, taken from the first id's UUID.
		String[] srcBillIdArray = srcBillIds.split(",");
		if(srcBillIdArray.length <= 0)
			return null;
		
		BOSUuid billID = BOSUuid.read(srcBillIdArray[0]);
		
		// Builds a condition like id in ('x','y'), doubling any single quote inside an id.
		String strSqlWhere = "id in (";
		for (int nIndex = 0; nIndex < srcBillIdArray.length; nIndex++)
		{
			if (nIndex < srcBillIdArray.length - 1)
			{
				strSqlWhere += "'" + srcBillIdArray[nIndex].replace("'", "''") + "'" + ",";
			}
			else
			{
				strSqlWhere += "'" + srcBillIdArray[nIndex].replace("'", "''") + "'";
			}
		}
		strSqlWhere += ")";
		
		CoreBillBaseCollection srcBillInfos = new CoreBillBaseCollection();
	
		EntityViewInfo entityViewInfo = new EntityViewInfo();
		CoreBaseCollection infoCollection;
		try {
			entityViewInfo.setFilter(new FilterInfo(strSqlWhere));
			// The query result is cast to CoreBaseCollection and each element to CoreBillBaseInfo;
			// the order is whatever the query returns.
			infoCollection = (CoreBaseCollection)DynamicObjectFactory.getLocalInstance(ctx).getCollection(billID.getType(), entityViewInfo);
			for(int nIndex = 0; nIndex < infoCollection.size(); nIndex++)
			{
				srcBillInfos.add((CoreBillBaseInfo)infoCollection.get(nIndex));
			}
		} catch (Exception e) {
			// The error is logged here and logged again by the wrapper before being thrown.
			logger.error(e.getMessage(), e);
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
		return srcBillInfos;
	}
	
	
	private EntityViewInfo getQueryFilterFromBotMapping(BOTMappingInfo botMappingInfo) throws ParserException, BOSException {
		EntityViewInfo filter = null;
		// The rule filter and data filter are parsed only when their text is non-empty; each left
		// null otherwise.
		if (botMappingInfo.getExtRule().getFilter() != null && botMappingInfo.getExtRule().getFilter().length() > 0)
			filter = new EntityViewInfo(botMappingInfo.getExtRule().getFilter());
		EntityViewInfo dataFilter = null;
		if (botMappingInfo.getExtRule().getDataFilter() != null && botMappingInfo.getExtRule().getDataFilter().length() > 0)
			dataFilter = new EntityViewInfo(botMappingInfo.getExtRule().getDataFilter());
		EntityViewInfo botpFilter = mergeEntityFilterAndTransToQueryFilter(filter, dataFilter);
		return botpFilter;
	}
	
	/**
	 * Combines the rule filter and data filter into one view whose conditions all sit on the head
	 * filter, with entry conditions renamed as "entry.property".
	 */
	private EntityViewInfo mergeEntityFilterAndTransToQueryFilter(EntityViewInfo filter, EntityViewInfo dataFilter) throws BOSException {
		EntityViewInfo botpFilter = new EntityViewInfo();
		// If one side is null, the other view object is used as is, so the steps below change that
		// parsed view in place; both null gives null here, replaced below.
		if (filter == null)
			botpFilter = dataFilter;
		else if (dataFilter == null)
			botpFilter = filter;
		else {
			FilterInfo billFilter = null;
			// When both head filters have items, the data filter is ANDed into the rule filter's
			// FilterInfo in place; otherwise the side with items is used.
			if (filter.getFilter() != null && filter.getFilter().getFilterItems().size() != 0) {
				if (dataFilter.getFilter() != null && dataFilter.getFilter().getFilterItems().size() != 0) {
					billFilter = filter.getFilter();

					billFilter.mergeFilter(dataFilter.getFilter(), "and");
				} else {
					billFilter = filter.getFilter();
				}
			} else {
				billFilter = dataFilter.getFilter();
			}
			if (billFilter == null)
				billFilter = new FilterInfo();
			botpFilter.setFilter(billFilter);
			FilterCollection entryFilterCols = null;
			// Entry filters are taken from whichever side has them, or both are concatenated when
			// both do.
			if (filter.getEntryFilters() == null || filter.getEntryFilters().size() == 0) {
				entryFilterCols = dataFilter.getEntryFilters();
			} else {
				if (dataFilter.getEntryFilters() == null || dataFilter.getEntryFilters().size() == 0) {
					entryFilterCols = filter.getEntryFilters();
				} else {
					entryFilterCols = new FilterCollection();
					entryFilterCols.addObjectCollection(filter.getEntryFilters());
					entryFilterCols.addObjectCollection(dataFilter.getEntryFilters());
				}
			}
			if (entryFilterCols != null && entryFilterCols.size() > 0)
				botpFilter.getEntryFilters().addObjectCollection(entryFilterCols);
		}

		if (botpFilter == null)
			botpFilter = new EntityViewInfo();
		if (botpFilter.getFilter() == null) {
			FilterInfo defaultFilter = new FilterInfo();
			botpFilter.setFilter(defaultFilter);
		}
		// Without entry filters there is nothing to flatten, so the head filter is returned as is.
		if (botpFilter.getEntryFilters() == null || botpFilter.getEntryFilters().size() <= 0)
			return botpFilter;
		// 将分录过滤转成带分录名前缀的单据头过滤条件
		FilterCollection entryFilterCols = botpFilter.getEntryFilters();
		FilterInfo billFilter = botpFilter.getFilter();
		FilterInfo entryQueryFilter = new FilterInfo();
		if (entryFilterCols != null && entryFilterCols.size() > 0) {
			int size = entryFilterCols.size();
			// Each entry's items are renamed with its entry name and appended to one filter. Its
			// mask is shifted past the items already there and ANDed on: "a" with "#0 or #1", then
			// "b" with no mask, gives "(#0 or #1) and (#2)".
			for (int i = 0; i < size; i++) {
				FilterInfo entryFilterInfo = entryFilterCols.get(i);
				if (entryFilterInfo != null && entryFilterInfo.getFilterItems().size() > 0) {
					String entryName = entryFilterInfo.getEntryName();
					int count = entryFilterInfo.getFilterItems().size();
					int offset = entryQueryFilter.getFilterItems().size();
					for (int j = 0; j < count; j++)
						entryQueryFilter.getFilterItems().add(new FilterItemInfo((new StringBuilder(String.valueOf(entryName))).append('.').append(entryFilterInfo.getFilterItems().get(j).getPropertyName()).toString(),
								entryFilterInfo.getFilterItems().get(j).getCompareValue(), entryFilterInfo.getFilterItems().get(j).getCompareType()));

					String entryMask = shiftMask(entryFilterInfo.getMaskString(), count, offset);
					if (offset == 0)
						entryQueryFilter.setMaskString(entryMask);
					else
						entryQueryFilter.setMaskString((new StringBuilder("(")).append(entryQueryFilter.getMaskString()).append(") and (").append(entryMask).append(")").toString());
				}
			}

		}
		// The flattened entry conditions are ANDed into the head filter, or become the head filter
		// when it has no items.
		if (entryQueryFilter.getFilterItems().size() > 0) {
			if (billFilter.getFilterItems().size() > 0)
				billFilter.mergeFilter(entryQueryFilter, "and");
			else
				billFilter = entryQueryFilter;
		}
		// Entry filters are cleared, so callers see only the head filter, which now holds every
		// condition.
		botpFilter.getEntryFilters().clear();
		botpFilter.setFilter(billFilter);
		return botpFilter;
	}

	// Moves the item indices of a mask by offset; an empty mask ANDs all count items.
	private static String shiftMask(String mask, int count, int offset) {
		// With no mask, the count items are ANDed from offset, e.g. count 2 and offset 3 give "#3
		// and #4".
		StringBuffer sb = new StringBuffer();
		if (mask == null || mask.length() == 0) {
			for (int k = 0; k < count; k++) {
				if (k != 0)
					sb.append(" and ");
				sb.append("#").append(offset + k);
			}
			return sb.toString();
		}
		// Every "#n" is rewritten as "#(n+offset)", e.g. "#0 or #1" with offset 3 becomes "#3 or
		// #4", and the rest of the text is kept.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\d+)").matcher(mask);
		while (m.find())
			m.appendReplacement(sb, "#" + (Integer.parseInt(m.group(1)) + offset));
		m.appendTail(sb);
		return sb.toString();
	}
}
