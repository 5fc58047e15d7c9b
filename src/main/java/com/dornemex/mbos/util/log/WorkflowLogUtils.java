/*
 * Records workflow operations in the application log through IAppLog. A beginLog overload writes
 * an entry and returns its key, and endLog later updates that entry's status, so callers pass
 * beginLog's result to endLog. Every failure is caught and logged rather than thrown, so beginLog
 * returns null when writing fails.
 */
package com.dornemex.mbos.util.log;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.log.AppLogFactory;
import com.dornemex.eas.base.log.IAppLog;
import com.dornemex.mbos.util.StringUtils;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class WorkflowLogUtils {
	private final static BOSObjectType BOSTYPE = BOSObjectType.create("BOSWFLOG");
	private static Logger log = Logger.getLogger(WorkflowLogUtils.class);
	private final static String LOG_ITEM_NAME="Bos_Workflow_Option";
	/**
	 * Uses opContent both as the operation name and as the logged object text.
	 */
	public static IObjectPK beginLog(Context ctx,String opContent){
		IObjectPK pk=null;
		try{
			IAppLog appLog=AppLogFactory.getLocalInstance(ctx);		
			pk=appLog.writeLog(opContent, BOSTYPE, null, opContent,LOG_ITEM_NAME);
		}catch(Throwable t){
			log.error(t.getMessage(),t);
		}
		return pk;
	}
	public static IObjectPK beginLog(Context ctx,String assignid,String opContent){
		// Passes a null process instance id, so the object text can only come from the assignment.
		return beginLog(ctx,assignid,null,opContent);
	}
	public static IObjectPK beginLog(Context ctx,String assignId,String procinstId,String opContent){
		IObjectPK pk=null;
		try{
			// A value that is not a String makes the cast fail, and the catch below then leaves pk
			// null.
			String companyId = (String)ctx.get("CurCompanyId");
			IAppLog appLog=AppLogFactory.getLocalInstance(ctx);	
			String opObject=getOpObjectBody(ctx,assignId,procinstId);
			// Falls back to opContent when no text was found, for example when both ids are empty
			// and getOpObjectBody returns "".
			opObject=StringUtils.isEmpty(opObject)?opContent:opObject;
			pk=appLog.writeLog(LOG_ITEM_NAME, BOSTYPE, null, opObject,LOG_ITEM_NAME, companyId, opContent);
		}catch(Throwable t){
			log.error(t.getMessage(),t);
		}
		return pk;
	}
	/**
	 * An assignment id takes precedence: the process instance topic is looked up only when
	 * assignid is empty. When both ids are empty, the result is "".
	 */
	private static String getOpObjectBody(Context ctx,String assignid,String procinstId) throws BOSException, SQLException{
		String opObject="";
		if(!StringUtils.isEmpty(assignid)){
			IEnactmentService svc=EnactmentServiceFactory.createEnactService(ctx);
			AssignmentInfo assignmentInfo=svc.getAssignmentById(assignid);
			opObject=assignmentInfo.getBody(ctx.getLocale());				

		}else if(!StringUtils.isEmpty(procinstId)){
			IEnactmentService svc=EnactmentServiceFactory.createEnactService(ctx);
			ProcessInstInfo processInstInfo=svc.getProcessInstInfo(procinstId);		
			opObject=processInstInfo.getInstTopic(ctx.getLocale());					
		}
		return opObject;
	}
	public static void endLog(Context ctx,IObjectPK logPk ){
				
		try{
			IAppLog appLog=AppLogFactory.getLocalInstance(ctx);	
			// Updates the entry whose key beginLog returned.
			appLog.upateLogStatus(logPk);
		}catch(Throwable t){
			log.error(t.getMessage(),t);
		}
	}
}
