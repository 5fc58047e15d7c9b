/*
 * Holds fourteen text values behind plain getter and setter pairs and does nothing beyond storing
 * what is set. Every value is a String, including the two date fields, so any format or parsing is
 * left to callers.
 */
package com.dornemex.eas.base.form.extend.flow.app;

/**
 * Mutable bean with only the default no-argument constructor. Fields stay null until set, and the
 * setters accept null or empty text without checks.
 */
public class Template2Field
{
  private String title;
  private String proposer;
  private String knowledge;
  private String flowDesc;
  /**
   * Kept as a String rather than a date type, so whatever text a caller sets is returned
   * unchanged, with no format check.
   */
  private String proposerDate;
  private String billNumber;
  private String flowNode;
  private String documentP;
  private String urgencyLevel;
  private String secretLevel;
  /**
   * The field starts with a capital letter, but its accessors are getSafeDoc and setSafeDoc.
   * JavaBeans introspection therefore reports the property as safeDoc, while tools that read
   * fields directly see SafeDoc.
   */
  private String SafeDoc;
  private String documentDate;
  private String documentOrg;
  private String commingDocNo;

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getProposer() {
    return this.proposer;
  }

  public void setProposer(String proposer) {
    this.proposer = proposer;
  }

  public String getKnowledge() {
    return this.knowledge;
  }

  public void setKnowledge(String knowledge) {
    this.knowledge = knowledge;
  }

  public String getFlowDesc() {
    return this.flowDesc;
  }

  public void setFlowDesc(String flowDesc) {
    this.flowDesc = flowDesc;
  }

  public String getProposerDate() {
    return this.proposerDate;
  }

  public void setProposerDate(String proposerDate) {
    this.proposerDate = proposerDate;
  }

  public String getBillNumber() {
    return this.billNumber;
  }

  public void setBillNumber(String billNumber) {
    this.billNumber = billNumber;
  }

  public String getFlowNode() {
    return this.flowNode;
  }

  public void setFlowNode(String flowNode) {
    this.flowNode = flowNode;
  }

  public String getDocumentP() {
    return this.documentP;
  }

  public void setDocumentP(String documentP) {
    this.documentP = documentP;
  }

  public String getUrgencyLevel() {
    return this.urgencyLevel;
  }

  public void setUrgencyLevel(String urgencyLevel) {
    this.urgencyLevel = urgencyLevel;
  }

  public String getSecretLevel() {
    return this.secretLevel;
  }

  public void setSecretLevel(String secretLevel) {
    this.secretLevel = secretLevel;
  }

  public String getSafeDoc() {
    return this.SafeDoc;
  }

  public void setSafeDoc(String safeDoc) {
    this.SafeDoc = safeDoc;
  }

  public String getDocumentDate() {
    return this.documentDate;
  }

  public void setDocumentDate(String documentDate) {
    this.documentDate = documentDate;
  }

  public String getDocumentOrg() {
    return this.documentOrg;
  }

  public void setDocumentOrg(String documentOrg) {
    this.documentOrg = documentOrg;
  }

  public String getCommingDocNo() {
    return this.commingDocNo;
  }

  public void setCommingDocNo(String commingDocNo) {
    this.commingDocNo = commingDocNo;
  }
}
