/*
 * Serves version 1.18 of the mobile service API: it extends the 1.17 implementation with queries
 * for pass-around (circulation) lists and details, and with an attachment download.
 * getPassAssignList builds a filtered, sorted SQL string with getQuarySql and runs it page by page
 * through passAssignQuary. passAssignQuary splits each row's FSOURCEIDS into process instance,
 * bill and pass ids, then adds feedback state, initiator and send comment; the list method then
 * adds process topics and an openId map before returning JSON. passAssignDetail reuses
 * passAssignQuary for message and feedback rows and pairs receivers with feedback by user id and
 * pass id. download fetches attachment bytes through a business handler, can shrink images, writes
 * them to a deploy folder and returns the configured preview URL.
 */
package com.dornemex.mbos.apiserver.impl.v118;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectStringPK;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.mobile.server.ApproveHisHelperNew;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.permission.UserFactory;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.IRowSetMetaData;
import com.dornemex.mbos.api.ServiceApi_V118;
import com.dornemex.mbos.apiserver.impl.v113.SQLContants;
import com.dornemex.mbos.apiserver.impl.v117.ServiceApi_V117_Impl;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.service.BizFrameWorkService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ImageScale;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.utils.Base64;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Inherits every other endpoint from the 1.17 implementation; only the methods below are added or
 * overridden.
 */
public class ServiceApi_V118_Impl extends ServiceApi_V117_Impl implements ServiceApi_V118{
	/**
	 * Progress messages in download and kkWriteFile are also written at error level, so they
	 * appear even when lower levels are off.
	 */
	private Logger logger = Logger.getLogger(ServiceApi_V118_Impl.class);

	@Override
	public String getVersion() {
		return "1.18";
	}
	
	/**
	 * 查询传阅列表（我发出的或我接收到的）
	 */
	public  String getPassAssignList(Map<String, String> paramMap) throws Exception {
		// The SQL still holds its caller placeholder here; passAssignQuary fills it and applies
		// the start/length paging taken from the same paramMap.
		String sql=getQuarySql(paramMap);
		Map<String, Object> resultMap=new HashMap<String, Object>();
		List newlist=passAssignQuary(sql, paramMap);
		ApproveHisHelperNew helper = new ApproveHisHelperNew();
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		//查询nickname 与 openId 映射map
		List<Object> userList = new ArrayList<Object>();// 存放流程发起人ID 列表，准备映射其openId
		Object context=sessionInfo.getContext();
		for (Map<String, Object> map : (List<Map<String, Object>>)newlist) {
			// The raw source-id string is dropped once passAssignQuary has copied its parts into
			// fpassid, fbizobjid and fproinstid.
			map.remove("fsourceids");
			// finitiatorid is set only for types mypostpass and myreceivepass, so for other types
			// a null is added for that row.
			userList.add(map.get("finitiatorid"));//查询所需要的用户id
			// Each row costs one workflow call to get its topic; on failure the row simply stays
			// without a topic.
			getProcInstTopic((Context)context,map);//获取流程主题
		}
		// The helper receives the initiator ids and the session's "from" value and returns the map
		// sent to the client beside the rows.
		Map<String, String> openIdMap = helper.getOpenIdMap(getContext(), userList, (String)sessionInfo.get("from"));
		resultMap.put("openIdMap", openIdMap);
		resultMap.put("resultList", newlist);
		return JSON.toJSONString(resultMap);
	}
	

	/**
	 * 获取流程主题
	 * @param ctx
	 * @param map
	 */
	private void getProcInstTopic(Context ctx,Map<String, Object> map) {
		// A new enactment service is made per row, because this helper is called once for each
		// list entry.
		try
    	{
    		IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
    		ProcessInstInfo processInstInfo = null;
    		String procInstTopic =null;
    		// The workflow is queried only when the map has no topic or a null one.
    		if(!map.containsKey("procInstTopic")||(map.containsKey("procInstTopic")&&map.get("procInstTopic")==null))
    		{
    			// String.valueOf turns a missing fproinstid into the text "null" instead of
    			// throwing.
    			processInstInfo = service.getProcessInstInfo(String.valueOf(map.get("fproinstid")));
    			procInstTopic = processInstInfo.getMeta().getProcInstTopic(ctx.getLocale());
    		}
    		map.put("procInstTopic", procInstTopic);
    		
    	}catch(Exception e)
    	{
    		// Any failure, such as an unknown process instance, is only logged so that one bad row
    		// does not fail the whole list.
    		logger.error("getProcInstTopic 查询流程主题异常:"+e.getMessage());
    	}
		
	}

	/**
	 * Returns a query for the current caller: "mypostpass" (the default) reads the posted view by
	 * sender, and "myreceivepass" reads the received view by receiver, ordered by NUM and then
	 * receive time.
	 */
	private String getQuarySql(Map<String,String> paramMap){
		Context ctx=getContext();
		String locale=ctx.getLocale().getLanguage();// 获取语言类型
		String type=StringUtils.decode(paramMap.get("type"));
		String sql="SELECT FTITLE_{locale},FSENDERID,FSENDTIME,ID FSOURCEIDS  FROM T_WFR_POSTCIRCULATE_VIEW WHERE FSENDERID = ? ORDER BY FSENDTIME ";
		if("myreceivepass".equals(type)){
			sql="SELECT FID,FSENDTIME,FSENDER_{locale},FBODY_{locale},FTITLE_{locale},FSOURCEID,FSOURCEID,FSOURCEIDS,FRECEIVER  FROM T_WFR_RECEIVECIRCULATE_VIEW WHERE FRECEIVER = ? ORDER BY NUM ASC,FRECEIVETIME ";
		}
		// Only the exact value "ASC" gives ascending order; anything else, including a missing
		// sort, gives DESC, which is added after the last ORDER BY column.
		String sort="ASC".equals(paramMap.get("sort"))?"ASC":"DESC";
		sql=sql+sort;
		// Date filters use the receive time for received passes and the send time, converted with
		// to_date, for posted passes.
		String dateKey="myreceivepass".equals(type)?"FRECEIVETIME":"to_date(FSENDTIME)";
		// Each base query holds "WHERE" once, so the split gives two parts; the filters are placed
		// between them, and each filter ends with AND so that it joins the original sender or
		// receiver condition.
		String[] sqlArr=sql.split("WHERE");
		
		String date=StringUtils.decode(paramMap.get("date"));
		String searchValue=StringUtils.decode(paramMap.get("searchValue"));
		// The custom range covers whole days: a start day D becomes "D 00:00:00" and an end day E
		// becomes "E 23:59:59".
		String startdate=StringUtils.decode(paramMap.get("zdystartdate"))+" 00:00:00";
		String enddate=StringUtils.decode(paramMap.get("zdyenddate"))+" 23:59:59";
		
		sql=sqlArr[0]+" WHERE ";
		// Date codes: "1" means today, "2" the last 7 days, "3" the last 30 days, and "4" the
		// custom range built above; any other value adds no date filter.
		if("1".equals(date)){
			sql+=" DATEDIFF(dd,"+dateKey+",getdate())=0 AND ";
		}else if("2".equals(date)){
			sql+=" DATEDIFF(dd,"+dateKey+",getdate())<=7 AND "; 
		}else if("3".equals(date)){
			sql+=" DATEDIFF(dd,"+dateKey+",GETDATE())<=30 AND ";
		}else if("4".equals(date)){
			// Single quotes in the user-given bounds are doubled so they stay inside the {ts'...'}
			// literals.
			sql+=dateKey+" BETWEEN {ts'"+startdate.replace("'", "''")+"'} AND {ts'"+enddate.replace("'", "''")+"'} AND ";
		}if(!StringUtils.isEmpty(searchValue)) {// 加入搜索主题条件
			sql+=" FTITLE_{locale} LIKE '%"+searchValue.replace("'", "''")+"%' AND ";
		}
		sql+=sqlArr[1];
		// The {locale} placeholders are resolved by SQLContants.getSqlByLocale, using the language
		// code taken above.
		return SQLContants.getSqlByLocale(sql, locale);
	}
	/**
	 * Runs one page of the given SQL and turns each row into a map keyed by the lower-cased column
	 * name; detail queries pass a null paramMap, which gives the first ten rows and no per-row
	 * lookups.
	 */
	private List<Map<String, Object>> passAssignQuary(String sql, Map<String, String> paramMap) {
		ArrayList<Map<String, Object>> resultList  = new ArrayList<Map<String,Object>>();
		int start=0;
		int length=10;
		String type= paramMap==null?"":paramMap.get("type");
		// start and length go through Integer.valueOf, so a non-numeric value throws
		// NumberFormatException.
		if(paramMap!=null&&!StringUtils.isEmpty(paramMap.get("start"))) {
			start=Integer.valueOf(paramMap.get("start"));
		}
		if(paramMap!=null&&!StringUtils.isEmpty(paramMap.get("length"))) {
		  length=Integer.valueOf(paramMap.get("length"));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		
		Context ctx = getContext();
		// The caller id, in quotes, replaces each unquoted "?", including the freceiver filter
		// that passAssignDetail adds.
		sql=fillCallerParam(sql, "'"+ctx.getCaller().toString()+"'");// 填充参数
		try {
			IRowSet row;
			IMetaDataLoader loader = MetaDataLoaderFactory.getLocalMetaDataLoader(ctx);
			// start and length are passed to the paged executeQuery overload, with defaults 0 and
			// 10.
			row = DbUtil.executeQuery(ctx,sql,start,length);
			while(row.next())
			{
				Map<String, Object> fieldMap = new HashMap<String, Object>();
				IRowSetMetaData permeta = row.getRowSetMetaData();
				int columnCount = permeta.getColumnCount();
				for (int k = 1; k <= columnCount; k++) {
					// Keys are lower-cased so callers can read fsourceids, fsendtime and the like
					// whatever case the database reports.
					String fieldName = permeta.getColumnName(k).toLowerCase();
					String fieldValue = "";
					if("fsourceids".equalsIgnoreCase(fieldName)) {//处理传阅来源 1.审批中传阅 2.普通的公共实体传阅 
					   fieldValue = row.getObject(k).toString();
					   // Two formats are handled: "PASS::p:b:...:x" split on ':' gives the process
					   // id at [0], the bill id at [1] and the pass id last; a pipe form such as
					   // "a|p|b" has no colon, so the ':' split has one part and the '|' split has
					   // several.
					   String[] sourcdids = fieldValue.replace("PASS::","").split(":");
					   String[] sourcdidsnew = fieldValue.split("\\|");
					   String fproinstid = "";
					   String billid = "";
					   // Pipe form: index 1 is the process instance and index 2 the bill; here the
					   // pass id becomes the whole string with any "PASS::" prefix removed,
					   // because sourcdids has only one element.
					   if(sourcdids.length==1&&sourcdidsnew.length>1) {
						   fieldMap.put("type", "passcommonent");//传阅类型
						   billid =sourcdidsnew[2];
						   fproinstid = sourcdidsnew[1];
						   
					   }else {
						 billid = sourcdids[1];
						 fproinstid = sourcdids[0];
					   }
						if(!StringUtils.isEmpty(billid)&&("mypostpass".equals(type)||"myreceivepass".equals(type))) {//我发出的,我接收到的--业务实体
							// The bill name is the alias of the entity whose type is encoded in
							// the bill's BOSUuid.
							String billName = loader.getEntity(BOSUuid.read(billid).getType()).getAlias();
							fieldMap.put("billName", billName);
						}
					   // The last colon-separated part is taken as the pass id in both formats.
					   String passid = sourcdids[sourcdids.length-1];
					   fieldMap.put("fpassid", passid);
					   fieldMap.put("fbizobjid", billid);
					   fieldMap.put("fproinstid", fproinstid);
					    // Feedback state and initiator are looked up once per row, so a ten-row
					    // page makes at least twenty extra queries.
					    if("mypostpass".equals(type)||"myreceivepass".equals(type)) {//我发出的或者我接收到
					    	//查询传阅的反馈状态
							quryPassAssignStatus(ctx,passid,type,fieldMap);
							//查询流程的发起人
							quryProcinstIninator4PassAssign(ctx,fproinstid,fieldMap);
						}
					    if("mypostpass".equals(type)) {//我发出的
					    	// Only posted passes get the sender's first comment, which overwrites
					    	// fbody_<language> in this row.
					    	quryMysendPassAssignComment(ctx,passid,fieldMap);
					    }
					   
				}else if("fsendtime".equalsIgnoreCase(fieldName)) {
						// Send times are shown as month-day hour:minute with no year, and a null
						// time becomes an empty string.
						fieldValue = row.getObject(k)!=null?sdf.format(row.getTimestamp(k)):"";//格式化为 月-日 时:分
					}else {
						fieldValue=row.getObject(k)!=null?row.getObject(k).toString():"";
					}
					// For fsourceids the raw string is still stored, next to the parsed fields.
					fieldMap.put(fieldName, fieldValue);
					
				}
				// This runs after every column has been read, so a body set by
				// quryMysendPassAssignComment is cleaned as well.
				dealWithSpecialField(fieldMap);//处理特殊字符
				resultList.add(fieldMap);
				
			}
			return resultList;
		} catch (BOSException e) {
			logger.error(e);
			// Checked database errors are rethrown unchecked, so callers get no partial list.
			throw new RuntimeException(e);
		} catch (SQLException e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Toggles a flag at each apostrophe and replaces a '?' only while the flag is off; for "A = ?
	 * AND T LIKE '%?%'" only the first '?' is replaced, and a doubled '' flips the flag twice, so
	 * the state stays right.
	 */
	private String fillCallerParam(String sql, String value){//只替换字符串常量之外的参数占位符
		StringBuilder sb=new StringBuilder();
		boolean inQuote=false;
		for(int i=0;i<sql.length();i++){
			char c=sql.charAt(i);
			if(c=='\''){
				inQuote=!inQuote;
			}
			if(c=='?'&&!inQuote){
				sb.append(value);
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void dealWithSpecialField(Map<String, Object> fieldMap){//处理传阅标题和意见中的特殊字符
		// The keys depend on the language, for example ftitle_ plus the language code, and match
		// the {locale} columns of the list queries.
		String locale=getContext().getLocale().getLanguage();
		if(fieldMap.get("ftitle_"+locale)!=null){
			// Double quotes become &quot; so the title can sit inside quoted attributes on the
			// client.
			fieldMap.put("ftitle_"+locale, ((String)fieldMap.get("ftitle_"+locale)).replaceAll("\"", "&quot;"));// 处理特俗字符
		}
		if(fieldMap.get("fbody_"+locale)!=null){
			fieldMap.put("fbody_"+locale, dealWithPassOpinionStr((String)fieldMap.get("fbody_"+locale)));//处理传阅意见
		}
	}

	/**
	 * 传阅任务的回复 状态：未反馈 反馈中 已反馈
	 *         1 所有反馈才算已反馈  1 要处理多人的情况 
	 */
	private void quryPassAssignStatus(Context ctx,String passid,String type,Map<String, Object> fieldMap){
		//未反馈，反馈中，反馈完成，目前要处理各个情况，应该在sql 语句中处理，这样的话，sql语句不好写，就拿出来处理
		String sql="SELECT FPASSID,FSTATUS,FUPDATETIME,COUNT(*) NUM  FROM T_WFR_PASSCOMMENT WHERE FTYPE ='feedback' AND FPASSID = ? "
				+ "GROUP BY FPASSID,FSTATUS,FUPDATETIME";
		// Counts feedback rows of one pass grouped by status and update time: posted passes count
		// every receiver, and received passes count only the current user's person.
		Object[]	param={passid};
		if("myreceivepass".equals(type)) {//收件箱
			try {
				// The caller's person id is needed to narrow the count; if the lookup fails, the
				// method returns and the row gets no state.
				UserInfo loginUserInfo = UserFactory.getLocalInstance(ctx).getUserByID(ctx.getCaller());
		        String personid=loginUserInfo.getPerson().getId().toString();
		        if(!StringUtils.isEmpty(personid)) {
		        	param=new Object[]{passid,personid};
		        	sql="SELECT FPASSID,FSTATUS,FUPDATETIME,COUNT(*) NUM  FROM T_WFR_PASSCOMMENT WHERE FTYPE ='feedback' AND FPASSID = ? AND FPERSONID = ? "
		    				+ "GROUP BY FPASSID,FSTATUS,FUPDATETIME";
		        }
			} catch (Exception e) {
				logger.error(e);
				return;
			}
		}
		 
		try {
			// NUM is the size of each group; a group with a non-null update time counts as
			// answered, so groups of 3 unanswered and 2 answered give total 5, feedback 2 and
			// state 反馈中.
			int totalCount=0;//一共有多少人申请传阅
			int feedbackCount=0;//已经回复的人
			IRowSet rs =  DbUtil.executeQuery(ctx,sql,param);
			while(rs.next()){
				totalCount+=rs.getInt("NUM");
				if(rs.getString("FUPDATETIME")!=null) {
					feedbackCount+=rs.getInt("NUM");
				}
			}
			String status=feedbackCount>0?"反馈中":"未反馈";
			// 已反馈 needs at least one row and all of them answered; no rows at all leaves 未反馈.
			status=(totalCount>0&&totalCount==feedbackCount)?"已反馈":status;
			fieldMap.put("state", status);
		} catch (Exception e) {
			logger.error(e);
		}
		
	}
	
	private void quryProcinstIninator4PassAssign(Context ctx,String fproinstid, Map<String, Object> fieldMap){
		//我的传阅查询流程的发起人
		String personsql = "select finitiatorid,finitiatorname_l2 from t_wfr_procinst where fprocinstid= ? ";
		// Only the first matching process row is used; if none is found, the map gets no initiator
		// keys.
		try {
			IRowSet rs =  DbUtil.executeQuery(ctx,personsql,new Object[]{fproinstid});
			if(rs.next()){
				fieldMap.put("finitiatorid", rs.getString("finitiatorid"));
				fieldMap.put("finitiatorname_l2", rs.getString("finitiatorname_l2"));
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
	}
	
	/**
	 *  处理传阅意见，如下
	 * <string>【Auto Pass Around】回款计划第1行：为空</string>
		<string>【自动传阅】物料申请单第1行：为空</string>
		<string>【傳閱】付款比例第1行：为空</string>
	 * 
	 * **/
	private String dealWithPassOpinionStr(String body){
		// Automatic pass-around bodies, marked by one of three bracketed prefixes, are blanked so
		// that no generated text shows as an opinion.
		if(body.matches("(^【Auto Pass Around】[\\s\\S]+)|(^【自动传阅】[\\s\\S]+)|(^【傳閱】[\\s\\S]+)")){
			body="";
		}else if(body.matches("传阅\\[[\\s\\S]+/\\*以下是传阅意见[\\s\\S]+传阅人 :[\\s\\S]+\\*/")){
			body =body.replaceAll("[\\s\\S]+/\\*以下是传阅意见","").replaceAll("传阅人 :[\\s\\S]+", "");
		}else if(body.matches("传阅\\[[\\s\\S]+传阅人:[\\s\\S]+传阅意见:[\\s\\S]+")){
			// The greedy pattern removes everything up to the last "传阅意见:", so only the text after
			// it is kept.
			body =body.replaceAll("[\\s\\S]+传阅意见:", "").replaceAll("\"", "&quot;");
		}else{
			String [] bodys=body.split("/*以下是传阅意见");
			if(bodys.length>1){
				String opinion=bodys[1].replaceAll("\n", "");//去除换行
				String [] opinions=opinion.split("传阅人 :");
				// Newlines are stripped first, then the text is cut at "传阅人 :" to drop the
				// signature.
				body=opinions[0].replaceAll("\"", "&quot;");
			}else{
				body=body.replaceAll("\"", "&quot;");
			}
			
		}
		return body;
	}
	/**
	 * 传阅详情
	 */
	public String  passAssignDetail(Map<String, String> param){
		// billID arrives URL-encoded; it is decoded with the platform default charset of
		// URLDecoder.decode(String).
		String billID=param.get("billID");
		if(!StringUtils.isEmpty(billID)){//解码
			billID=URLDecoder.decode(billID);
		}
		String assignID=param.get("assignID");
		String personID=param.get("personID");
		
		String fprocinstid=param.get("fprocinstid");//流程id
		String type=param.get("type");
		String passId=param.get("passId");
		String msgid=param.get("msgid");
		
		Context ctx=getContext();
		// The full locale string is used here, whereas the list methods use only the language
		// code.
		String locale=ctx.getLocale().toString();
		Map<String, Object> resultMap=new HashMap<String, Object>();
		try {
			
			//传阅列表中查询传阅详细数据 ，参照message 传阅消息任务
			String sql="SELECT FID,FSENDTIME,fsender_{locale},FID,ftitle_{locale},fbody_{locale},FSOURCEID,FSOURCEIDS,FRECEIVER,FSENDERID FROM T_BAS_MESSAGE WHERE FSOURCEID= ? ".replace("?", "'"+String.valueOf(billID).replace("'", "''")+"'");
			// The literal "null" sent by clients counts as no value, just like an empty value.
			if(!StringUtils.isEmpty(assignID)&&!"null".equals(assignID)){//传阅的id
				sql+=" AND  fsourceids like '%"+assignID.replace("'", "''")+"%' ";
			}
			if(!StringUtils.isEmpty(fprocinstid)&&!"null".equals(fprocinstid)){//流程id
				sql+=" AND  fsourceids like '%"+fprocinstid.replace("'", "''")+"%' ";
			}
			if("myreceive".equals(type)){//我接收到的传阅
				// This '?' is left for passAssignQuary, which fills it with the caller id, so only
				// messages received by the current user remain.
				sql += " and  freceiver = ? " ;
			}
			sql=StringUtils.isEmpty(msgid)?sql:sql+" AND FID = '"+URLDecoder.decode(msgid).replace("'", "''")+"'";//查询单条msg数据
			sql=SQLContants.getSqlByLocale(sql, locale);
			// With a null paramMap, passAssignQuary returns at most ten messages and still parses
			// fsourceids, but adds no status or initiator.
			List<Map<String, Object>> messageList=passAssignQuary(sql, null);
			
			//查询传阅的评论,回复
			String passCommenSql="select a.fcreatetime,a.fcomment_{locale},a.fpassid,a.fpersonid,a.fupdatetime,b.fid uerid "
					+ "from T_WFR_PassComment A,t_pm_user B  where A.fpersonid=B.fpersonid  and  a.ftype='feedback' and a.fbillid= ? "
					.replace("?", "'"+String.valueOf(billID).replace("'", "''")+"'");
			passCommenSql=SQLContants.getSqlByLocale(passCommenSql, locale);
			List<Map<String, Object>> queryPassCommenList=passAssignQuary(passCommenSql, null);
			if("myreceive".equals(type)){
				for (int i = 0; i < messageList.size(); i++)
				{
					Map<String, Object> jsonMap=(HashMap)messageList.get(i);
					String fbody=(String)jsonMap.get("fbody_"+locale);
					String fid=(String)jsonMap.get("fid");
					String fsourceids=(String)jsonMap.get("fsourceids");//传阅来源，冒号分隔
					// Index 6 of the colon-split source ids is the pass id; a shorter value
					// throws, and the outer catch then returns the result gathered so far.
					String passids=fsourceids.replace("PASS::","").split(":")[6];
					// With no passId, every message is skipped in this branch, so the result has
					// no passDetail.
					if(!  (passId!=null&&passId.equals(passids) ) ){//传阅列表过来的，只处理当前传阅的数据，其他过滤掉,其实可以在sql中处理-TODO
						continue;
					}
					String newSourceids =(String)jsonMap.get("fsourceids");
					String []sourcdids = newSourceids.replace("PASS::","").split(":");
					String userid = sourcdids[2];//回执的人的id
					
					String userPass=(String)jsonMap.get("freceiver");
					String sourcePass = sourcdids[6];
					String opinion=dealWithPassOpinionStr(fbody);
					jsonMap.put("fbody_l2", opinion);
					jsonMap.put("ftitle_l2", ((String)jsonMap.get("ftitle_"+locale)).replaceAll("\"", "&quot;"));//防止特殊字符
					jsonMap.put("passCommenStatus", "未反馈");
					if(queryPassCommenList!=null&&queryPassCommenList.size()>0){
						for(int j=0;j<queryPassCommenList.size();j++){
							Map<String, Object> newJsonMap=(HashMap)queryPassCommenList.get(j);
							String passIdNew=(String)newJsonMap.get("fpassid");
							String uerid=(String)newJsonMap.get("uerid");
							String updatetime=(String)newJsonMap.get("fupdatetime");
							
							// A feedback row counts only when its user is this message's receiver
							// and it belongs to the same pass; the first such row with an update
							// time marks it answered.
							if(userPass.equals(uerid) && sourcePass.equals(passIdNew) ){
								String freceiver =(String)newJsonMap.get("freceiver");  
								if(!StringUtils.isEmpty(updatetime)){//已反馈
									jsonMap.put("passCommenOpinion", newJsonMap.get("fcomment_"+locale).toString().replaceAll("\"", "&quot;"));//反馈意见
									jsonMap.put("passCommenTime", formatForCloud(updatetime));//反馈时间
									jsonMap.put("passCommenStatus", "已反馈");
									break;
								}
							}
						}
					}
					// Each kept message overwrites passDetail, so the last one that matches wins.
					resultMap.put("passDetail", jsonMap);
				}
				
			}else{
				List<Map<String, Object>> passList=new ArrayList<Map<String,Object>>();//单人
				List<Object> userList = new ArrayList<Object>();
				Map<String, Object> detailTemp=null;
				HashSet<Object> statusSet=new HashSet<Object>();//收集传阅列表数据的状态 ，（用于页面显示）未反馈，，反馈中，，已反馈
				Map<String, Object> detail=new HashMap<String, Object>();
				String ftitle_l2="";
				for (int i = 0; i < messageList.size(); i++)
				{
					Map<String, Object> jsonMap=(HashMap)messageList.get(i);
					String fsourceids=(String)jsonMap.get("fsourceids");//传阅来源，冒号分隔
					String passids=fsourceids.replace("PASS::","").split(":")[6];//传阅id
					// detailTemp starts as the first message and is replaced by each message whose
					// pass id matches passId; it supplies the summary body, source ids and sender.
					detailTemp=(i==0 || (passId!=null&&passId.equals(passids) ) )?jsonMap:detailTemp;//用于存储某个生成具体的传阅数据
					// A null passId keeps every message; otherwise only messages of that pass are
					// listed.
					if( (passId==null||passId.equals(passids) ) ){//传阅列表过来的，只处理当前传阅的数据，其他过滤掉,其实可以在sql中处理-TODO
						if("mysend".equals(type)){
							// For "mysend", a given personID limits the list to messages whose
							// fsenderid equals the decoded personID.
							if(StringUtils.isEmpty(personID) || URLDecoder.decode(personID).equals(jsonMap.get("fsenderid")) ){//查看所有人的传阅的情况的时候，只显示自己发出的那个传阅意见
								//必须是自己发送的
							}else{
								continue;
							}
						}
						jsonMap.remove("fsourceid");
						jsonMap.remove("fproinstid");
						ftitle_l2=((String)jsonMap.get("ftitle_"+locale)).replaceAll("\"", "&quot;");
						// Quotes are escaped before the opinion is parsed; the &quot; output holds
						// no double quote, so a second escape leaves it unchanged.
						String fbody_l2=((String)jsonMap.get("fbody_"+locale)).replaceAll("\"", "&quot;");
						String newSourceids = (String)jsonMap.get("fsourceids");
							
						String []sourcdids = newSourceids.replace("PASS::","").split(":");

						String userPass=(String)jsonMap.get("freceiver");
						String sourcePass = sourcdids[6];
						
						String opinion=dealWithPassOpinionStr(fbody_l2);//处理传阅意见
						
						jsonMap.put("fbody_l2", opinion);
						String initPassCommenStatus="未反馈";
						if(queryPassCommenList!=null&&queryPassCommenList.size()>0){
							for(int j=0;j<queryPassCommenList.size();j++){
								
								Map<String, Object> newJsonMap=(HashMap)queryPassCommenList.get(j);
								String updatetime=(String)newJsonMap.get("fupdatetime");//反馈时间
								String uerid=(String)newJsonMap.get("uerid");//回复评论人id
								String passIdNew=(String)newJsonMap.get("fpassid");
								
								String souridsPassc=(String)jsonMap.get("fsourceids");
								String passAssignID = souridsPassc.replace("PASS::","").split(":")[5];
								String passProId = souridsPassc.replace("PASS::","").split(":")[0];
								
								if(userPass.equals(uerid) && sourcePass.equals(passIdNew) ){
									String freceiver =(String)newJsonMap.get("freceiver");  
									if(!StringUtils.isEmpty(updatetime)){//已反馈
										jsonMap.put("passCommenOpinion", newJsonMap.get("fcomment_"+locale).toString().replaceAll("\"", "&quot;"));//反馈意见
										jsonMap.put("passCommenTime", formatForCloud(updatetime));//反馈时间
										initPassCommenStatus="已反馈";
										break;
									}
								}
							}
						}
						
						// One status per receiver is collected so the summary at the end can tell
						// all, none or some.
						statusSet.add(initPassCommenStatus);
						userList.add(jsonMap.get("freceiver"));
						String freceiver=(String)jsonMap.get("freceiver");
						// A missing receiver, or the client value "undefined", is shown as 未知用户
						// without a user lookup.
						if(StringUtils.isEmpty(freceiver)||"undefined".equals(freceiver)){
							jsonMap.put("receiverName", "未知用户");
						}else{
							try {
								ObjectStringPK receverId=new ObjectStringPK((String)jsonMap.get("freceiver"));
								String receiverName=UserFactory.getLocalInstance(ctx).getUserByID(receverId).getName();
								jsonMap.put("receiverName",  receiverName);
								
							} catch (Exception e) {
							}
						}
						passList.add(jsonMap);
					}
					
					
				}
				// The title comes from the last message that was processed.
				detail.put("ftitle_l2", ftitle_l2);
				if(detailTemp!=null){
					detail.put("fbody_l2", detailTemp.get("fbody_l2"));
					detail.put("fsourceids", detailTemp.get("fsourceids"));
					detail.put("fsenderid", detailTemp.get("fsenderid"));
				}
				// Two distinct statuses give 反馈中, an empty set gives 未反馈, and a single status is
				// used as it is; three receivers that all answered give {已反馈} and so 已反馈.
				detail.put("passCommenStatus", statusSet.size()>1?"反馈中":(statusSet.size()<1?"未反馈":statusSet.toArray()[0]));//全部才算反馈完成，，否则是反馈中
				//查询nickname 与 openId 映射map
				ApproveHisHelperNew helper = new ApproveHisHelperNew();
				SessionInfo sessionInfo = SessionManager.currentSessionInfo();
				Map<String, String> openIdMap = helper.getOpenIdMap(ctx, userList, (String)sessionInfo.get("from"));
				
				resultMap.put("openIdMap", openIdMap);
				resultMap.put("passDetail", detail);
				resultMap.put("pcommenDetailList", passList);
			}
		} catch (Exception e) {
			// Any failure is logged and the partly filled resultMap is still returned.
			logger.error(e.getMessage(),e);
		}
		// DisableCircularReferenceDetect makes fastjson write repeated objects out in full instead
		// of as $ref references, which clients could not read.
		return JSON.toJSONString(resultMap,SerializerFeature.DisableCircularReferenceDetect);
	}
	
	
	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm" by removing four digits and a dash, then
	 * everything from the last colon.
	 */
	private String formatForCloud(String timeStr){
		if(StringUtils.isEmpty((String)timeStr)){
			return "";
		}
		//原始格式 yyyy-MM-dd HH:mm:ss
		String formatTimeStr=timeStr.replaceAll("\\d{4}-", "").trim();//删除年份
		// A value with no colon makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		formatTimeStr=formatTimeStr.substring(0,formatTimeStr.lastIndexOf(":"));
		return formatTimeStr;
	}
	
	public String download(Map<String, String> paramMap) throws IOException
	{
        logger.error("v118 download 开始:");
        System.out.println("v118 download 开始:");
		Context ctx = getContext();
		String bostype = paramMap.get("bostype");
		String needscale = paramMap.get("needscale");
		String id = paramMap.get("id");
		String readFileFromEas = paramMap.get("readFileFromEas");// 是否从eas服务器读取 老附件
		// The id is URL-decoded as UTF-8 before it goes to the handler.
		id = URLDecoder.decode(id, "utf-8");
		String type = "jpg";
		if(paramMap.get("type") != null)
		{
			type = paramMap.get("type");
		}
		String handlername = paramMap.get("handlername");
		byte[] bytes = null;
		try
		{
			long time1 = System.currentTimeMillis();
			// The attachment is read by calling getAttachmentAsBytes on the handler named in the
			// request, for the given bos type.
			bytes = (byte[]) BizFrameWorkService.getInstance(ctx).invokeEditBiz(bostype, handlername, "getAttachmentAsBytes", null, new Object[]{id});
			long time2 = System.currentTimeMillis();
			System.out.println("下载附件 :"+handlername+" 耗时："+(time2-time1));
			if(bytes!=null && bytes.length>2097152 && !type.equals("jpg")){
				type.equals("jpg");
			}
		} catch (Throwable e)
		{
			logger.error(e.getMessage(), e);
			// Any Throwable is logged and rethrown as the service's wrapped exception, so a failed
			// read never returns an empty file.
			throw new ExceptionUtils(logger).wrapMbosException(e,ctx);
		}
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if(bytes == null)
		{
			// A missing attachment returns only an empty fileBytes entry and writes no file.
			bytes = new byte[0];
			resultMap.put("fileBytes", bytes);
		} else {
			//收缩图片
			if(needscale != null)
			{
				try {
					BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bytes)); // 构造Image对象
					// The image is scaled by ImageScale.resizeFix with 60 by 60 and written back
					// in the requested type.
					BufferedImage destImage = ImageScale.resizeFix(bi, 60, 60);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					ImageIO.write(destImage, type, bao);
					bytes = bao.toByteArray();
				} catch (Exception e) {
					// If scaling fails, the original bytes are kept and written unchanged.
					logger.error(e.getMessage(), e);
				}
			}
			//替换id中不适合作为文件名的字符
			id = id.replaceAll("/", "1")
					.replaceAll("\\+", "2")
					.replaceAll("=", "3")
					.replaceAll("\\|", "4")
					.replaceAll("-", "5")
					.replaceAll("\\\\", "6");

			String fileUrl=writeFile(bytes, id, type);
			logger.error("v118 download writeFile end:");
	        System.out.println("v118 download writeFile end:");
			// A null URL means no preview settings are configured; the file has still been
			// written.
			if(fileUrl==null){
				resultMap.put("hasKKfileNiew", "false");
			}else{
				resultMap.put("fileUrl", fileUrl);
				resultMap.put("hasKKfileNiew", "true");
				resultMap.put("fileuuidName", id+"."+type);
			}
		}
		return JSON.toJSONString(resultMap);
	}
	
	/**
	 * Writes the bytes into the folder named by getKKfileViewDir and returns getKKfileViewUrl with
	 * one trailing slash removed, or null if either setting is empty.
	 */
	private String kkWriteFile(byte [] bys,String id, String type) throws IOException{
		
		String kkfileviewPath=Config.getInstance().getKKfileViewDir();
		String kkfileViewUrl=Config.getInstance().getKKfileViewUrl();
		logger.error("v118 kkfileviewPath:"+kkfileviewPath);
        System.out.println("v118 kkfileviewPath:"+kkfileviewPath);
        logger.error("v118 kkfileViewUrl:"+kkfileViewUrl);
        System.out.println("v118 kkfileViewUrl:"+kkfileViewUrl);
		
		if(StringUtils.isEmpty(kkfileviewPath)||StringUtils.isEmpty(kkfileViewUrl)){
			return null;
		}else{
			File folder = new File(kkfileviewPath);
			if (!folder.exists() && !folder.isDirectory())
			{
				folder.mkdirs();// 创建目录
			}
			String fileName=id+"."+type;
			checkFileName(fileName);
			// The folder and the name are joined directly, so the configured folder must end with
			// a separator.
			String file=kkfileviewPath+fileName;
			logger.error("v118 kkfileviewPath file:"+file);
	        System.out.println(" v118 kkfileviewPath:"+file);
			// Closing the buffered stream also closes outputStream; the second close has no
			// further effect.
			FileOutputStream outputStream = new FileOutputStream(file);// 文件地址
			BufferedOutputStream buf = new BufferedOutputStream(outputStream);
			buf.write(bys);
			buf.close();
			outputStream.close();
			
			return kkfileViewUrl.endsWith("/")?kkfileViewUrl.substring(0, kkfileViewUrl.length()-1):kkfileViewUrl;
		}
	}

	private String writeFile(byte [] bys,String id, String type) throws IOException{
		// A missing system property makes the path start with "null/".
		String eashome=System.getProperty("EAS_HOME");
		String path=eashome+"/server/deploy/eas.ear/mbos_eas.war/download/attach/";
		File folder = new File(path);
		if (!folder.exists() && !folder.isDirectory())
		{
			folder.mkdirs();// 创建目录
		}
		// The name is checked before the path is built, so a name with a path separator cannot
		// leave the download folder.
		checkFileName(id+"." + type);
		String file=path+id+"." + type;
		FileOutputStream outputStream = new FileOutputStream(file);// 文件地址
		BufferedOutputStream buf = new BufferedOutputStream(outputStream);
		buf.write(bys);
		buf.close();
		outputStream.close();
		
		// The returned URL depends only on configuration, not on the path just written.
		String kkfileviewPath=Config.getInstance().getKKfileViewDir();
		String kkfileViewUrl=Config.getInstance().getKKfileViewUrl();
		
		if(StringUtils.isEmpty(kkfileviewPath)||StringUtils.isEmpty(kkfileViewUrl)){
			return null;
		}else{
			return kkfileViewUrl.endsWith("/")?kkfileViewUrl.substring(0, kkfileViewUrl.length()-1):kkfileViewUrl;
		}
	}

	
	
	private void checkFileName(String fileName) throws IOException{
		// File.getName keeps only the last path element, so "../x.jpg" yields "x.jpg", which
		// differs and is rejected; "." and ".." are rejected explicitly.
		if(!new File(fileName).getName().equals(fileName)||".".equals(fileName)||"..".equals(fileName)){
			throw new IOException("Invalid file name: "+fileName);
		}
	}

	/* kk预览地址如
	 * <kk地址>/onlinePreview?url=<base64编码后的文件地址>
	 *  
	 * */
	private String getFileUrl(String KKfileView,String fileName) throws UnsupportedEncodingException{
		
		// Builds the preview URL: the file URL "<base>/demo/<name>" is Base64-encoded from UTF-8,
		// URL-encoded, then passed as the url parameter of onlinePreview.
		KKfileView = KKfileView.endsWith("/")?KKfileView.substring(0, KKfileView.length()-1):KKfileView;
		String fileUrl = KKfileView+"/demo/"+fileName;
		String base64File = Base64.encodeBytes(fileUrl.getBytes("utf-8"));
		String urlParam = URLEncoder.encode(base64File,"utf-8");
		// Any encoded newline from the Base64 output is removed so the parameter stays on one
		// line.
		urlParam = urlParam.replaceAll("%0A", "");
		return KKfileView+"/onlinePreview?url="+urlParam;
		
	}

	private void quryMysendPassAssignComment(Context ctx,String passid,Map<String, Object> fieldMap) {
		//传阅发送的描述，取第一条传阅消息
		String locale=getContext().getLocale().getLanguage();
		try {
			// The "initiate" comment row holds the sender's own description; only the first row
			// found is used.
			String commentSql = "SELECT FCOMMENT_{locale} FROM T_WFR_PASSCOMMENT WHERE FTYPE ='initiate' AND FPASSID = ? ";
			commentSql=SQLContants.getSqlByLocale(commentSql, locale);
			IRowSet rs =  DbUtil.executeQuery(ctx,commentSql,new Object[]{passid});
			if(rs.next()){
				// The value is stored under the same fbody key that dealWithSpecialField cleans
				// later.
				fieldMap.put("fbody_"+locale, rs.getString(1));
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
}
