/*
 * Starts a form bill's approval workflow and keeps a matching document-info record of the bill in
 * step with it. The public submitToFlowInfo overloads first call initParam, which opens the bill
 * through a BillApplication, loads the flow template and maps each template key to a column of the
 * bill's head table. initParam stores this state in instance fields that the private steps read.
 * Without submit, only the document record is written. With submit, checkBeforeSubmit picks
 * between finishing an open assignment, rejecting the bill, or starting a new process; a new
 * process is followed by saving the document record and setting the status of both bill and
 * document to in-approval.
 */
package com.dornemex.eas.base.form.extend.flow.app;

import com.dornemex.bos.AbstractBOSObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.DataAccessException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.framework.DynamicObjectFactory;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.SubmitAssignResult;
import com.dornemex.bos.workflow.exception.MatchAssignmentException;
import com.dornemex.bos.workflow.metas.AssignCollection;
import com.dornemex.bos.workflow.metas.AssignInfo;
import com.dornemex.bos.workflow.service.EnactmentServiceProxy;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.form.DAOHelper;
import com.dornemex.eas.base.form.core.app.FormDBUtils;
import com.dornemex.eas.base.form.expression.FormConditionEvaluator;
import com.dornemex.eas.base.form.extend.flow.DocumentInfoCollection;
import com.dornemex.eas.base.form.extend.flow.DocumentInfoFactory;
import com.dornemex.eas.base.form.extend.flow.DocumentInfoInfo;
import com.dornemex.eas.base.form.extend.flow.IDocumentInfo;
import com.dornemex.eas.base.form.extend.flow.ITemplate;
import com.dornemex.eas.base.form.extend.flow.TemplateFactory;
import com.dornemex.eas.base.form.extend.flow.TemplateInfo;
import com.dornemex.eas.base.form.extend.flow.TemplateWorkFlowCollection;
import com.dornemex.eas.base.form.extend.flow.TemplateWorkFlowInfo;
import com.dornemex.eas.base.form.extend.flow.WFMDocumentFacade;
import com.dornemex.eas.base.form.metadata.FormCondition;
import com.dornemex.eas.base.form.model.OperationStatus;
import com.dornemex.eas.base.form.model.bill.BillApplication;
import com.dornemex.eas.base.form.model.bill.BillApplicationHelper;
import com.dornemex.eas.base.form.model.bill.BillBusinessUtil;
import com.dornemex.eas.base.form.model.bill.OpenBillParameter;
import com.dornemex.eas.basedata.org.AdminOrgUnitFactory;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.eas.basedata.person.PersonInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.cp.wfm.WorkflowStatus;
import com.dornemex.eas.cp.wfm.utils.CommonUtil;
import com.dornemex.eas.dynbusiness.util.DBUtil;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each instance holds the state of one submission in its fields, so the private steps must run
 * after initParam on the same instance.
 */
public class WFMDocumentFacadeBean extends AbstractBOSObject
  implements WFMDocumentFacade
{
  private static Logger logger = Logger.getLogger(WFMDocumentFacadeBean.class);
  /**
   * Status codes produced by checkBeforeSubmit; the private submitToFlowInfo compares against the
   * literal values 0, 1 and 2 rather than these names.
   */
  public static final int NOT_IN_PROCESS = 0;

  public static final int ALREADY_IN_PROCESS = 1;

  public static final int ASSIGNMENT_MATCH = 2;

  public static final int HAS_ASSIGNMENT_SUBMIT = 3;

  public static final int ASSIGNMENT_NOT_MATCH = 4;
  /**
   * When false, only the document record is saved and no workflow call is made.
   */
  private boolean isSubmit = false;
  private TemplateInfo template;
  /**
   * Maps each template key to the bill-table column that holds its value; getFieldName builds it
   * and saveToDocumentInfo reads it.
   */
  private Template2Field template2Field;
  /**
   * Chosen by getCustomWorkFlowID when a process is started, then written to the document record
   * by saveToDocumentInfo.
   */
  private String flowId = "";

  private String billID;
   private String formID;
   private BillApplication application;
   private String billNumber;
   /**
    * Set as a side effect of checkBeforeSubmit when an assignment that can be submitted is found.
    */
   private String assignId;

  /**
   * The constructor is private, so instances come from newInstance.
   */
  private WFMDocumentFacadeBean(Context ctx)
  {
    super(ctx);
    }

    public static WFMDocumentFacadeBean newInstance(Context ctx){
        return new WFMDocumentFacadeBean(ctx);
    }

  /**
   * When not submitting, the call skips the workflow checks entirely and only writes the document
   * record.
   */
  public void submitToFlowInfo(String formID, String billID, boolean isSubmit, String flowId)    throws BOSException, EASBizException, Exception {
        initParam(formID, billID, isSubmit, flowId);
        if (!isSubmit) {
            saveToDocumentInfo();
            return;
        }
        submitToFlowInfo();
    }

  public void submitToFlowInfo(IObjectValue objectValue, boolean isSubmit, String flowId) throws BOSException, EASBizException, Exception {
     // An unknown BOS type yields an empty form id, and the method then returns without doing
     // anything.
     String formIDTmp = getFormIDByBOSType(objectValue.getBOSType());
    // The value must carry an "id" field, since toString is called on it directly.
    String billIDTmp = objectValue.get("id").toString();
    if ((StringUtils.isEmpty(formIDTmp)) || (StringUtils.isEmpty(billIDTmp))) {
        return;
      }
    initParam(formIDTmp, billIDTmp, isSubmit, flowId);
    if (!isSubmit) {
        saveToDocumentInfo();
        return;
        }
    submitToFlowInfo();
    }

  /**
   * Outcomes by status: 2 with an assignment id submits that assignment and nothing else. 1 throws
   * "already in process". 3, or 2 without an id, throws "in process, no edit task". Only 0 starts
   * a new process.
   */
  private void submitToFlowInfo()
    throws MatchAssignmentException, EASBizException, BOSException
  {
    int status = checkBeforeSubmit(getContext(), this.billID);
    if ((status == 2) && (!StringUtils.isEmpty(this.assignId)))
    {
      submitAssigment(getContext(), this.billID, this.assignId);
    }
    else
    {
      // Example: if every open assignment is a multi-approve or manual-decision task, the status
      // is 3, which reaches the second exception below.
      if (status == 1)

        throw new MatchAssignmentException("单据已在流程中。 ");
    if (status != 0) {

        throw new MatchAssignmentException("单据已在流程中，未分配修改单据的任务。");
    }
      // The process is started before the document is saved, because getCustomWorkFlowID sets
      // flowId inside submitTheProcess and saveToDocumentInfo then copies it.
      if (this.isSubmit) {
        submitTheProcess();
      }

      saveToDocumentInfo();
      // setStatus throws when no document record has sourcePK equal to the bill id, so it has to
      // run after saveToDocumentInfo has created that record.
      if (this.isSubmit)
        setStatus(getContext(), this.billID, WorkflowStatus.inApprove);
    }
  }
    @Override
  public BOSObjectType getType() {
    return null;
  }

  /**
   * Takes the first form row whose BOS type string matches. Query failures are only logged and
   * give an empty string.
   */
  private String getFormIDByBOSType(BOSObjectType BOSType)
  {
    logger.error("the BOSType is "+BOSType);
     String getFormIDByBOSTypeSql = "";
    String formIDTmp = "";
    try {
        getFormIDByBOSTypeSql = "select FID from t_bas_form where   FBosType = ?";
        IRowSet rs = DbUtil.executeQuery(getContext(), getFormIDByBOSTypeSql, new Object[] { BOSType.toString() });
        if (rs.next()) {
          formIDTmp = rs.getString("FID");
        }
      } catch (BOSException e) {
        logger.error(e.getStackTrace());
      } catch (Exception e) {
        logger.error(e.getStackTrace());
    }
      return formIDTmp;
    }

    
    /**
     * Opens the bill in EDIT mode and loads its data, so the later steps can read values,
     * conditions and the caller from this.application.
     */
    private void initParam(String formID, String billID, boolean isSubmit,String flowId)  throws Exception {
        this.isSubmit = isSubmit;
        this.flowId =flowId;
        this.formID = formID;
        this.billID = billID;

        OpenBillParameter param = new OpenBillParameter();
        param.setFormId(formID);
        param.billPk = billID;
        param.billOperation = OperationStatus.EDIT;

        BillApplicationHelper helper = BillApplicationHelper.getInstance(getContext(), param, null);
        this.application = helper.newBillApplication();
        helper.loadData(null);
         logger.error("初始化参数：  billID====="+billID+"  formID ===== "+formID+" flowId ="+flowId+" isSubmit ="+isSubmit);
        // A "flowTempId" custom parameter on the bill application overrides the template lookup by
        // form.
        String flowTempId = (String)this.application.getCustomParameter("flowTempId");
        if (StringUtils.isEmpty(flowTempId)) {
            flowTempId = getTemplateID(formID);
        }
        logger.error("流程模版id===="+flowTempId);

        try {
            ITemplate iTemplate = TemplateFactory.getLocalInstance(getContext());
            this.template = iTemplate.getTemplateInfo(new ObjectUuidPK(flowTempId));
        } 
        catch (BOSException e) {
            // Any lookup failure is reported with the message that no flow template is defined.
            throw new BOSException("未定义流程模版，请先定义。");
        }

        // With no template, template2Field is not built here, and saveToDocumentInfo then returns
        // without writing.
        if (this.template == null) {
            return;
        }
        this.template2Field = getFieldName();
    }


    /**
     * Reads every field of the form and checks each key against all fourteen template keys. One
     * key can therefore fill several slots, and a template key with no matching field leaves its
     * slot unset. Example: a row with FKey equal to the template's title key and FFieldName
     * "ftitle" sets the title column to "ftitle".
     */
    private Template2Field getFieldName()
  {
    if (this.template == null) {
      return null;
    }

      Template2Field tempalte2Field = new Template2Field();

      String sql = "select FKey, FFieldName from t_bas_formfield where fformid = ?";
      try
      {
        IRowSet rs = DbUtil.executeQuery(getContext(), sql, new Object[] { this.formID });

          while (rs.next()) {
            String key = rs.getString("FKey");
            String fieldName = rs.getString("FFieldName");

            // Rows with a null key are skipped. A null template key never matches, because
            // equals(null) is false.
            if (key != null) {
                if (key.equals(this.template.getTitleKey())) {
                    tempalte2Field.setTitle(fieldName);
                }
                if (key.equals(this.template.getProposerKey())) {
                    tempalte2Field.setProposer(fieldName);
                }
                if (key.equals(this.template.getBillNumberKey())) {
                    tempalte2Field.setBillNumber(fieldName);
                }
                if (key.equals(this.template.getCommingDocNoKey())) {
                    tempalte2Field.setCommingDocNo(fieldName);
                }
                if (key.equals(this.template.getDocumentDateKey())) {
                    tempalte2Field.setDocumentDate(fieldName);
                }
                if (key.equals(this.template.getDocumentOrgKey())) {
                    tempalte2Field.setDocumentOrg(fieldName);
                }
                if (key.equals(this.template.getDocumentPKey())) {
                    tempalte2Field.setDocumentP(fieldName);
                }
                if (key.equals(this.template.getFlowDescKey())) {
                    tempalte2Field.setFlowDesc(fieldName);
                }
                if (key.equals(this.template.getFlowNodeKey())){
                    tempalte2Field.setFlowNode(fieldName);
                }
                if (key.equals(this.template.getKnowledgePKey())) {
                    tempalte2Field.setKnowledge(fieldName);
                }
                if (key.equals(this.template.getSafeDocKey())) {
                    tempalte2Field.setSafeDoc(fieldName);
                }
                if (key.equals(this.template.getSecretLevelKey())){
                    tempalte2Field.setSecretLevel(fieldName);
                }
                if (key.equals(this.template.getUrgencyLevelKey())) {
                    tempalte2Field.setUrgencyLevel(fieldName);
                }
                if (key.equals(this.template.getProposerDateKey())){
                    tempalte2Field.setProposerDate(fieldName);
                }
            }
          }
        // On an SQL or BOS error the partly filled mapping is still returned after logging.
        return tempalte2Field;
      } catch (SQLException e) {
          logger.error(e.getStackTrace());
        } catch (BOSException e) {
          logger.error(e.getStackTrace());
      }

    return tempalte2Field;
    }

    /**
     * Finds document-info records whose sourcePK is this bill and returns the first id. An empty
     * string means none exists, which saveToDocumentInfo treats as "insert".
     */
    private String getFlowObjectPK()    throws DataAccessException  {
    FilterInfo filter = new FilterInfo();
    filter.appendFilterItem("sourcePK", this.billID);
    IObjectPK[] pks = DAOHelper.getDAO().getPKList(getContext(), BOSObjectType.create("D8D254B4"), filter, null);

    if (pks.length > 0) {
        return pks[0].getKeyValue("id").toString();
    }
    return "";
    }

    /**
     * Works in two steps: it finds the form's head table (entity key FBillHead), then selects the
     * whole bill row by fid. The result is positioned before the first row, so callers must call
     * next(). It is null if a query fails.
     */
    private IRowSet getObjectValue()
  {
      String getTableNameSql = "select ftablename from t_bas_formentity where fkey = 'FBillHead' and fformid = ?";
    String getObjectValueSql = "";
      IRowSet rs = null;
      String objectTableName = "";
      try
      {
        IRowSet rs1 = DbUtil.executeQuery(getContext(), getTableNameSql, new Object[] { this.formID });

        if (rs1.next()){
            objectTableName = rs1.getString("ftablename");
        }
         // The table name comes from form metadata, so it cannot be bound as a parameter and is
         // joined into the SQL text.
         getObjectValueSql = "select * from " + objectTableName + " where fid = ?";
        rs = DbUtil.executeQuery(getContext(), getObjectValueSql, new Object[] { this.billID });
      }
      catch (BOSException e)
      {
          logger.error(e.getStackTrace());
      }
      catch (SQLException e) {
          logger.error(e.getStackTrace());
        }
      return rs;
  }

  /**
   * Updates the bill's own workflowStatus field first, then the document record found by sourcePK.
   * The bill update has already been issued when the missing-document exception below is thrown.
   */
  public void setStatus(Context ctx, String billID ,WorkflowStatus workflowStatus)
    throws BOSException, EASBizException
  {
      logger.info("$$$$$$$$$$$$$$$$$$^^^^^^^^^^^^^$$$$$$$$$:billID=="+billID+"    $$$$$$$$$$$$$$$$$$^^^^^^^^^^^^^$$$$$$$$$:workflowStatus=="+workflowStatus);
      if ((billID == null) || (billID.toString().equals(""))) {
        logger.error("billID is null 请检查流程配置   设置单据状态"+workflowStatus+"时出错");
        throw new BOSException("billID is null 请检查流程配置   设置单据状态"+workflowStatus+"时出错");
    }
    IObjectValue objectValue = CommonUtil.loadObjectValue(ctx, billID);
    objectValue.put("workflowStatus", workflowStatus);
    // The entity type for the dynamic update is read from the bill id itself, so the id must be a
    // valid BOS uuid.
    objectValue.put("id", BOSUuid.read(billID));
    DynamicObjectFactory.getLocalInstance(ctx).update(
      BOSUuid.read(billID).getType(),new ObjectUuidPK(billID),objectValue);
    DocumentInfoInfo docInfo = null;
    IDocumentInfo iDocument = DocumentInfoFactory.getLocalInstance(ctx);
    // quoteLiteral doubles single quotes so the id stays inside the literal; for example a'b
    // becomes a''b.
    DocumentInfoCollection docCol = iDocument.getDocumentInfoCollection("select id, sourcePK, workflowStatus where sourcePK='" +
      quoteLiteral(billID.toString())+"'");
    if (docCol.size() > 0) {
        docInfo = docCol.get(0);
        // Status values map as follows: "0" to draft, "1" to in-approval, "2" to pass, "3" to
        // not-pass. Only the pass and not-pass values also stamp the approval time.
        if(workflowStatus.getValue().equals("0")){
            docInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.draft);
        }else if(workflowStatus.getValue().equals("1")){
            docInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.inApprove);
        }else if(workflowStatus.getValue().equals("3")){
            docInfo.setApprovedTime(new java.sql.Timestamp(System.currentTimeMillis()));//时间
            docInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.unPass);
        }else if(workflowStatus.getValue().equals("2")){
            docInfo.setApprovedTime(new java.sql.Timestamp(System.currentTimeMillis()));//时间
            docInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.pass);
        }else{
            // Any other value is parsed as an integer and looked up with getEnum, and the fallback
            // is logged. A non-numeric value becomes a BOSException.
            try {
                docInfo.setApprovedTime(new java.sql.Timestamp(System.currentTimeMillis()));//时间
                docInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.getEnum(Integer.parseInt(workflowStatus.getValue())));
                logger.error("设置状态没有能满足的if条件,设置状态失败 billID=" + billID + "  workflowStatus==" + workflowStatus);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw new BOSException("设置状态没有能满足的if条件,设置状态失败billID=" + billID + "  workflowStatus==" + workflowStatus+e.getMessage());
            }
        }
        iDocument.save(docInfo);
      } else {

          logger.error("DocumentInfoInfo 未查询到记录 billID=="+billID+"  workflowStatus=="+workflowStatus);
          throw new BOSException("DocumentInfoInfo 未查询到记录"+"billID=="+billID+"  workflowStatus=="+workflowStatus);
      }
  }


  /**
   * Copies the bill's mapped columns onto a document-info record, creating one or updating the
   * existing one. It does nothing unless initParam found a template and built the mapping.
   */
  private void saveToDocumentInfo()
    throws BOSException, EASBizException
  {
      if ((this.template2Field == null) || (this.template == null)) {
          return;
      }

      // Bill date columns are expected as text in this pattern. Text that does not parse is logged
      // and the date is left unset.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      String pk = null;
      try {
        pk = getFlowObjectPK();
      } catch (DataAccessException e1) {
        logger.error(e1.getStackTrace());
      }

      IRowSet rs = getObjectValue();
      DocumentInfoInfo documentInfo = null;
      IDocumentInfo iDocument = DocumentInfoFactory.getLocalInstance(getContext());
      try
      {
        if (rs.next()) {
            // A new record starts as a draft that records the current user, the current time and
            // the template type. An existing record is loaded, so fields not set below keep their
            // stored values.
            if ((pk == null) || (pk.length() == 0)){
                documentInfo = new DocumentInfoInfo();
                documentInfo.setCreator(ContextUtil.getCurrentUserInfo(getContext()));
                documentInfo.setCreateTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                documentInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.draft);
                documentInfo.setTemplateType(this.template.getTemplateType());
            }else {
              try {
                documentInfo = iDocument.getDocumentInfoInfo(new ObjectUuidPK(pk));
              } catch (DataAccessException ex) {
                throw new BOSException(ex);
              }
            }
            String docNumber = rs.getString(this.template2Field.getBillNumber());

            String proposerId = rs.getString(this.template2Field.getProposer());

            String requestTime = rs.getString(this.template2Field.getProposerDate());

            // The proposer column is read even when the template defines no proposer key, so it
            // must hold a person id.
            PersonInfo properser = PersonFactory.getLocalInstance(getContext()).getPersonInfo(new ObjectUuidPK(proposerId));

            documentInfo.setDocNumber(docNumber);
            this.billNumber = docNumber;
                if (requestTime != null) {
                try {
                    documentInfo.setRequestTime(sdf.parse(requestTime));
                } catch (ParseException e) {
                    logger.error(e.getMessage());
                }
                }
                documentInfo.setFormID(this.template.getFormID());
                documentInfo.setLayoutID(this.template.getLayoutID());
                documentInfo.setTitle(rs.getString(this.template2Field.getTitle()));
            // Optional fields are copied only when the template defines their key. String.valueOf
            // turns a null column into the text "null".
            if (!StringUtils.isEmpty(this.template.getUrgencyLevelKey())) {
                documentInfo.setUrgencyLevel(String.valueOf(rs.getString(this.template2Field.getUrgencyLevel())));
            }
            if (!StringUtils.isEmpty(this.template.getSecretLevelKey())) {
                documentInfo.setSecretLevel(String.valueOf(rs.getString(this.template2Field.getSecretLevel())));
            }

            if (!StringUtils.isEmpty(this.template.getSafeDocKey())) {
                // Boolean.valueOf returns true only for the text "true" in any case. Values such
                // as "1", or a null column, give false.
                documentInfo.setIsSafeDoc(Boolean.valueOf(String.valueOf(rs.getString(this.template2Field.getSafeDoc()))));
            }

            if (!StringUtils.isEmpty(this.template.getDocumentDateKey())) {
                String documentDate = rs.getString(this.template2Field.getDocumentDate());
                if (documentDate != null) {
                  try {
                    documentInfo.setDocumentDate(sdf.parse(documentDate));
                  } catch (ParseException e) {
                    logger.error(e.getMessage());
                  }
                }
            }
            // The organisation is set only when both the template key and its mapped column exist.
            // A failed lookup is logged and leaves the organisation unchanged.
            if ((!StringUtils.isEmpty(this.template.getDocumentOrgKey())) && 
                (!StringUtils.isEmpty(this.template2Field.getDocumentOrg()))) {

                String documentOrgId = rs.getString(this.template2Field.getDocumentOrg());
                AdminOrgUnitInfo documentOrg = null;
                try {
                  documentOrg = AdminOrgUnitFactory.getLocalInstance(getContext()).getAdminOrgUnitInfo(new ObjectUuidPK(documentOrgId));
                } catch (Exception e) {
                    logger.error(e.getStackTrace());
                }

                if (documentOrg != null) {
                    documentInfo.setDocumentOrg(documentOrg);
                }
            }
            if (!StringUtils.isEmpty(this.template.getCommingDocNoKey())) {
                String commingDocNo = rs.getString(this.template2Field.getCommingDocNo());
                if (commingDocNo != null) {
                    documentInfo.setCommingDocNo(commingDocNo);
                }
            }

            documentInfo.setSourcePK(this.billID);
            documentInfo.setTemplateId(this.template.getId().toString());
            documentInfo.setProposer(properser);
               // On submit the record takes the process chosen by getCustomWorkFlowID and is
               // marked in-approval. setStatus then writes in-approval again.
               if (this.isSubmit) {
                    documentInfo.setFlowID(this.flowId);
            documentInfo.setWorkflowStatus(com.dornemex.eas.base.form.extend.flow.WorkflowStatus.inApprove);
              }
          }
      }
      catch (EASBizException e)
      {
          logger.error(e.getMessage());
          throw e;
        }
      catch (SQLException e) {
          logger.error(e.getMessage());
          throw new BOSException(e);
        }

        // The choice between insert and update uses the pk found at the start of the method.
        if ((pk == null) || (pk.length() == 0)) {
            iDocument.addnew(documentInfo);
        } else{
            iDocument.update(new ObjectUuidPK(pk), documentInfo);
        }

    }

  /**
   * Starts a new process instance for the bill and completes its first activity as the caller. The
   * invoke context carries the bill id, form id, form name, bill number and any form event
   * parameters.
   */
  private void submitTheProcess()
    throws BOSException, EASBizException
  {
    String billName = this.application.getForm().getName();
    String processDefID = getCustomWorkFlowID();

    String userId = this.application.getContext().getCaller().toString();

    Map invokeContext = new HashMap();
    invokeContext.put("billidString", this.billID);
    invokeContext.put("formId", this.formID);
    invokeContext.put("billName", billName);
    // The bill number is read again from the current bill row. It stays null if the row is missing
    // or the read fails.
    this.billNumber = null;
    IRowSet billRow = getObjectValue();
    try {
      if ((billRow != null) && (billRow.next())) {
        this.billNumber = billRow.getString(this.template2Field.getBillNumber());
      }
    } catch (SQLException e) {
      logger.error(e.getMessage());
    }
    invokeContext.put("billNo", this.billNumber);

    // Each event parameter row is a pair whose index 1 is a bill key and index 0 is a context
    // name. Example: {"amount","FAmount"} puts the value found at FAmount under "amount".
    String[][] eventParams = this.application.getForm().getEventParams();
    if (eventParams != null) {
      int size = eventParams.length;
      for (int i = 0; i < size; i++) {
        String key = eventParams[i][1];
        Object value = getEventParamValue(key);
        invokeContext.put(eventParams[i][0], value);
      }

    }

    Map boMap = new HashMap();
    boMap.put(this.billID, this.billID);

    // The business-object map links the bill id to itself, which is how the process gets bound to
    // this bill.
    IEnactmentService wfService = EnactmentServiceFactory.createEnactService(getContext());
    wfService.createAndCompleteFiristActivity(processDefID, invokeContext, userId, boMap);
}

  /**
   * Returns true only when the workflow service reports a successful submit. An empty assignment
   * id returns false without calling the service. submitToFlowInfo ignores the result.
   */
  public boolean submitAssigment(Context ctx, String pk, String assignmentID)
    throws BOSException
  {
    if (!StringUtils.isEmpty(assignmentID)) {
      IEnactmentService wfService = EnactmentServiceProxy.getEnacementService(ctx);
      Map boMap = new HashMap();
      boMap.put(pk, pk);
      String userId = ctx.getCaller().toString();
      SubmitAssignResult re = wfService.submitAssignment(boMap, userId, 
        wfService.getAssignmentById(assignmentID));

      if ((re != null) && (re.getStatus())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the first assignment row for the bill. The map is empty when there is no row or the
   * query fails.
   */
  private Map getAssignmentIdByBillId(String billId) {
    Map assign = new HashMap();
    String sql = "select FAssignID,FPersonUserID from t_wfr_assign where FBizobjID = ?";
    try {
             IRowSet rowSet = DbUtil.executeQuery(getContext(),sql,new Object[] { billId });
             if(rowSet.next()){
             assign.put("assignmentID", rowSet.getString("FAssignID"));
             assign.put("personUserID", rowSet.getString("FPersonUserID"));
             }
        }catch (BOSException e) {
               e.printStackTrace();
        }catch (SQLException e) {
               e.printStackTrace();
                }
                 return assign;
        }

  /**
   * The selected row data may be a single id or an array of ids; for an array the first id is
   * used, and any other value gives null.
   */
  private String getBeOperatedBillId()
    throws BOSException
  {
    String pk = null;
    Object pkObj = this.application.getSelectedRowData(null, null);
    if ((pkObj instanceof String)) {
      pk = (String)pkObj;
    }
    else if (((pkObj instanceof String[])) && (((String[])pkObj).length > 0)) {
      pk = ((String[])pkObj)[0];
    }

    return pk;
  }

  /**
   * Looks the key up in the first row of the bill data (index 0). An object value is reduced to
   * its id string, so the workflow context receives a plain id.
   */
  private Object getEventParamValue(String key) throws BOSException {
    Object value = null;
    if ((this.application instanceof BillApplication))
      value = this.application.searchValue(key, 0);
    else {
      value = 
        BillBusinessUtil.searchValue(this.application, this.application.getBillValue(), key, 0);
    }

    if ((value instanceof IObjectValue))
      value = ((IObjectValue)value).get("id").toString();
    return value;
  }

  /**
   * Goes through the template's workflow entries in order, and the first entry that applies wins
   * and is stored in flowId. Example: entries A (condition false), B (no condition), C (condition
   * true) select B. An entry whose condition fails to evaluate is skipped after the error is
   * printed.
   */
  private String getCustomWorkFlowID()
    throws BOSException, EASBizException
  {
    Context ctx = getContext();

    getConditions(this.formID);
    TemplateWorkFlowCollection collection = this.template.getEntries();
    if ((collection != null) && (collection.size() != 0)) {
      int size = collection.size();
        for (int i = 0; i < size; i++) {
            TemplateWorkFlowInfo workflow = collection.get(i);
            String startCondId = workflow.getStartConditionID();
            if (StringUtils.isEmpty(startCondId)) {
                this.flowId = workflow.getFlowId();
                return workflow.getFlowId();
            }
        // The condition is looked up on the loaded form first, then among the form's conditions
        // stored in the database.
        FormCondition fc = this.application.getForm().getFormCondition(startCondId);
            if (fc == null) {
                fc = (FormCondition)getConditions(this.formID).get(startCondId);
            }
            try {
            FormConditionEvaluator exprEvaluator = new FormConditionEvaluator(this.application, fc);
                if (exprEvaluator.evaluate()){
                   this.flowId = workflow.getFlowId();
                    return workflow.getFlowId();
                }

            } catch (EASBizException e) {
                e.printStackTrace();
            } catch (BOSException e) {
                e.printStackTrace();
            }
        }

        // Entries exist but none applied, so the error points at the start conditions. The
        // exception after it covers a template with no entries.
        throw new BOSException("对不起，申请提交失败，请联系管理员检查流程启动条件");
    }
      throw new BOSException("对不起，申请提交失败，请联系管理员检查流程模板设置");
  }

  /**
   * Builds a map from condition id to condition; a null list gives an empty map.
   */
  private Map getConditions(String formID)
    throws BOSException
  {
    Map conditionMap = new HashMap();
    Context ctx = getContext();

    List conditions = FormDBUtils.getFormConditions(formID, ctx);
    for (int i = 0; (conditions != null) && (i < conditions.size()); i++) {
            FormCondition condition = (FormCondition)conditions.get(i);
            conditionMap.put(condition.getId(), condition);
        }
    return conditionMap;
    }

  /**
   * Looks for an in-use template (FUsedState 2) for the form under the fixed control unit first.
   * Only if none exists does it use the caller's current control unit. Query errors are printed
   * and give null.
   */
  private String getTemplateID(String formID) {
    String retStr = null;
    String sql = "select fid from t_bas_template where fformid = ? " +
      "and fControlUnitID = 'eThjryu4wEKoEK1veu3ZzDUlqpQ=' and FUsedState = 2";

    String cuSql = "select fid from t_bas_template where fformid = ? " +
      "and fControlUnitID = ? and FUsedState = 2";
    String ctrlUnitId = ContextUtil.getCurrentCtrlUnit(this.application.getContext()).getId()
      .toString();
    try {
        IRowSet result = DbUtil.executeQuery(getContext(),sql,new Object[] { formID });
        if (result.next()) {
            retStr = result.getString(1);
        } else {		result = DbUtil.executeQuery(getContext(),cuSql,new Object[] { formID, ctrlUnitId });
                if (result.next()){
                    retStr = result.getString(1);
                }

            }
    } catch (BOSException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retStr;
    }

  /**
   * Doubles single quotes for embedding in a quoted SQL literal; null is passed through.
   */
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  // Returns NOT_IN_PROCESS, ALREADY_IN_PROCESS, ASSIGNMENT_MATCH or HAS_ASSIGNMENT_SUBMIT.
  public int checkBeforeSubmit(Context ctx, String billId) throws BOSException
  {
    // Uses the caller of the bill application's context, so initParam must have run first.
    IEnactmentService wfService = EnactmentServiceProxy.getEnacementService(ctx);
    String currentUserId = this.application.getContext().getCaller().toString();

    String[] selector = { "bizFunction", "bizOperation", "procInstID" };
    AssignmentInfo[] assignments = wfService.checkAssignmentInfos(billId, currentUserId, selector);
    if ((assignments != null) && (assignments.length > 0)) {
      boolean hasSubmitAssign = false;
      // Multi-approve and manual-decision tasks are skipped. The first other assignment is the one
      // to submit; if all assignments are skipped, the result is 3.
      for (int i = 0; i < assignments.length; i++) {
        if ((assignments[i].getBizFunction() != null) && 
          ((assignments[i].getBizFunction().equalsIgnoreCase("MultiApproveUIFunction")) || 
          (assignments[i].getBizFunction().equalsIgnoreCase("ManualDecisionUIFunction"))))
          continue;
        hasSubmitAssign = true;
        this.assignId = assignments[i].getAssignmentId();
        break;
      }

      if (hasSubmitAssign) {
        return 2;
      }
      return 3;
    }

    // When the user has no assignment, the processes holding the bill are checked next.
    ProcessInstInfo[] procInsts = wfService.getProcessInstanceByHoldedObjectId(billId);
    for (int i = 0; i < procInsts.length; i++) {
    // Any process instance not in a closed state blocks a new submission. When all are closed, the
    // bill is unbound from them.
    if (!procInsts[i].getState().startsWith("closed")) {
            return 1;
        }
        }
    if (procInsts.length > 0) {
      wfService.unregistProcessBizObj(billId);
    }
    // A second check goes through the assignment records for the bill. If any process they refer
    // to is still open, the result is 1.
    if (!StringUtils.isEmpty(billId)) {
      AssignCollection assignCol = wfService.getAssignInfoCollection("where bizobjid = '" + quoteLiteral(billId) + "'");
      if (assignCol != null) { List procInstIdList = new ArrayList();
          // Entries are read from last to first and null entries are skipped. The order does not
          // change the result, because one open instance is enough to return 1.
          for (int i = assignCol.size(); i > 0; i--) {
            AssignInfo assign = assignCol.get(i - 1);
            if (assign != null)
              procInstIdList.add(assign.getProcInstID().toString());
          }
          procInsts = wfService.getProcessInstInfos((String[])procInstIdList.toArray(new String[procInstIdList.size()]));
          for (int i = 0; i < procInsts.length; i++) {
            if (!procInsts[i].getState().startsWith("closed")) {
              return 1;
            }
          }


        }

    }

    // No open process and no pending assignment for this user, so a new process may be started.
    return 0;
  }
}
