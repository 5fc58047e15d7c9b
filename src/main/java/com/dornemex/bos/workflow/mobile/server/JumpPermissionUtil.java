/*
 * Decides whether the current user may operate on a workflow process, and builds display labels
 * for activity definitions. checkProcessOperate accepts the user if they are listed as a
 * responsible of the process definition, or are the instance initiator when only viewing;
 * otherwise it falls back to a function-permission check. checkResponsibles supplies the first of
 * these tests. canjump loads a process instance and its definition through the enactment service
 * and reuses checkProcessOperate to set a flag that is true when jumping should be disabled.
 * convertActType is independent of the permission logic.
 */
package com.dornemex.bos.workflow.mobile.server;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.BlockActivityDef;
import com.dornemex.bos.workflow.define.EndActivityDef;
import com.dornemex.bos.workflow.define.EventActivityDef;
import com.dornemex.bos.workflow.define.ExtenalClassActivityDef;
import com.dornemex.bos.workflow.define.FunctionActivityDef;
import com.dornemex.bos.workflow.define.ManpowerActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.define.ResponsibleCollection;
import com.dornemex.bos.workflow.define.ResponsibleDef;
import com.dornemex.bos.workflow.define.RouterActivityDef;
import com.dornemex.bos.workflow.define.ScriptActivityDef;
import com.dornemex.bos.workflow.define.ServiceActivityDef;
import com.dornemex.bos.workflow.define.StartActivityDef;
import com.dornemex.bos.workflow.define.SubflowActivityDef;
import com.dornemex.bos.workflow.define.ToolActivityDef;
import com.dornemex.bos.workflow.define.extended.ApproveActivityDef;
import com.dornemex.bos.workflow.define.extended.BotpActivityDef;
import com.dornemex.bos.workflow.define.extended.ManualDecisionActivityDef;
import com.dornemex.bos.workflow.define.extended.MessageActivityDef;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.permission.IPermission;
import com.dornemex.eas.base.permission.PermissionFactory;
import com.dornemex.eas.base.permission.UserFactory;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.common.EASBizException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class JumpPermissionUtil {

    private static Logger logger = Logger.getLogger(JumpPermissionUtil.class);
    
    /**
     * 检查所有权限
     * @param isOnlyView 只要能查看流程图信息即可检查成功
     * @throws EASBizException
     * @throws BOSException
     */
    public static boolean checkProcessOperate(ProcessDef processDef,
            ProcessInstInfo processInstInfo, String permissionName, boolean isOnlyView, Context ctx)
    throws EASBizException, BOSException {


        
        String userName = ctx.getUserName();
        // The user is looked up by the context's user name, and an unknown name denies access at
        // once, before any permission service is called.
        UserInfo user = UserFactory.getLocalInstance(ctx).getUser(userName);
        if (user == null)
            return false;
        String employeeId = null;
        // Responsible IDs are compared with the linked person's ID, falling back to the user's own
        // ID when no person is linked.
        if (user.getPerson() == null) {
            employeeId = user.getId().toString();
        } else {
            employeeId = user.getPerson().getId().toString();
        }

        // A responsible match grants access whatever isOnlyView is, so responsibles skip both the
        // initiator test and the function permission.
        if (checkResponsibles(processDef, employeeId)) {
            return true; 
        } else if (isOnlyView && processInstInfo != null) {
            // The initiator is compared with the user ID, not the employee ID computed above, and
            // only when isOnlyView is set and an instance is supplied.
            String initiatorId = processInstInfo.getInitiatorId();
            if (user.getId().toString().equals(initiatorId)) {
                return true; // 流程发起人
            }
        }
        IPermission permission = PermissionFactory.getLocalInstance(ctx);
        boolean result = false;
        // checkFunctionPermission reports a denial by throwing, so reaching the next line means
        // the permission is held; any exception is logged and leaves the result false.
        try {
            permission.checkFunctionPermission(
                    new ObjectUuidPK(user.getId())
                    ,null 
                    , null 
                    ,permissionName
                    );
            result = true;
        } catch (Exception e) {
            logger.error("permission check error!", e);
        }

        return result;
    }


    /**
     * Returns true if any responsible defined in the process header has an ID equal to employeeId;
     * a null definition or a null responsible collection yields false.
     */
    private static boolean checkResponsibles(ProcessDef processDef,
            String employeeId)
    throws EASBizException, BOSException { 
        if(processDef==null){
            return false;
        }
        ResponsibleCollection respons = processDef.getProcessHeader().getResponsibles();  
            
        if (respons == null) {
            return false;
        }
        Iterator it = respons.iterator();
        ResponsibleDef resDef = null;
        String id = null;
        while (it.hasNext()) {
            resDef = (ResponsibleDef) it.next();
            id = resDef.getID();
            if (id.equals(employeeId)) {
                return true;
            }
        }
        return false;
    }


  
    /**
     * Returns true when jumping should be disabled: the instance is in state "closed.completed",
     * or the current user fails checkProcessOperate on its definition. IDs not ending in
     * "WFPCINST", or instances the service does not find, return false without any check.
     */
    public static boolean canjump(String procInstId, Context ctx) throws Exception{
  
        boolean disableJump=false;
        String parentProcInstId=null;
        if (procInstId.endsWith("WFPCINST")) {
            
            IEnactmentService service =  EnactmentServiceFactory.createEnactService(ctx);
            ProcessInstInfo processInstInfo = service.getProcessInstInfo(procInstId);
            if (processInstInfo != null) {
                
                if ("closed.completed".equals(processInstInfo
                        .getState())) {
                    disableJump = true;
                }
                parentProcInstId = processInstInfo
                        .getParentProcInstId();
                // The definition is fetched by the instance's definition hash value, so
                // checkResponsibles sees the definition this instance runs on.
                ProcessDef pdf = service.getProcessDefByDefineHashValue(processInstInfo
                        .getProcDefHashValue());
                // Passing a null instance with isOnlyView false skips the initiator test, leaving
                // the responsible check and a function check for an empty permission name.
                if (!checkProcessOperate(pdf, null,"", false, ctx)) {  
                    disableJump = true;
                }
            }
        }
        return disableJump;
    }
    
    /**
     * Maps an activity definition to its Chinese type label. Branches are tested in order and the
     * first instanceof match wins, so a class extending an earlier-listed type gets that earlier
     * label. A null argument fails every instanceof and reaches the null branch, returning "".
     */
    public static String convertActType(ActivityDef actDef) {
        if (actDef instanceof ManpowerActivityDef) {
            return "人工";
        } else if (actDef instanceof StartActivityDef) {
            return "开始";
        } else if (actDef instanceof ApproveActivityDef) {
            return "审批";
        } else if (actDef instanceof BlockActivityDef) {
            return "活动块";
        } else if (actDef instanceof BotpActivityDef) {
            return "单据转换";
        } else if (actDef instanceof EndActivityDef) {
            return " 结束";
        } else if (actDef instanceof EventActivityDef) {
            return "事件";
        } else if (actDef instanceof ExtenalClassActivityDef) {
            return " 外部调用";
        } else if (actDef instanceof FunctionActivityDef) {
            return "函数";
        } else if (actDef instanceof ManualDecisionActivityDef) {
            return "人工决策";
        } else if (actDef instanceof MessageActivityDef) {
            return "消息";
        } else if (actDef instanceof RouterActivityDef) {
            return "路由";
        } else if (actDef instanceof ScriptActivityDef) {
            return "脚本";
        } else if (actDef instanceof ServiceActivityDef) {
            return "Web服务";
        } else if (actDef instanceof SubflowActivityDef) {
            return "子流程";
        } else if (actDef instanceof ToolActivityDef) {
            return "自动";
        } else if (actDef == null) {
            return "";
        } else {
            // Any other activity type falls back to the string form of its getType() value.
            return actDef.getType().toString();
        }
    
    }

}
