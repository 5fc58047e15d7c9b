/*
 * String constants holding the fixed operation labels for workflow assistant actions, such as
 * agree, disagree, kickback, forward and abort.
 */
package com.dornemex.mbos.util.log;

public class WorkflowLogContants {
	public final static String WF_AGREE="流程助手:同意";
	public final static String WF_DISAGREE="流程助手:不同意";
	/**
	 * The batch labels use a longer prefix than the single-item ones.
	 */
	public final static String WF_BATCHAGREE="流程助手批量:同意";
	public final static String WF_NEXTSTEP="流程助手:指定下一步参与人";
	public final static String WF_BATCHDISAGREE="流程助手批量:不同意";
	public final static String WF_KICKBACK="流程助手:打回";
	public final static String WF_PASS="流程助手:传阅";
	public final static String WF_APPENDACT="流程助手:加签";
	public final static String WF_COUNTERSIGN="流程助手:会签";
	public final static String WF_ROLLBACK="流程助手:撤回";
	public final static String WF_FORWARD="流程助手:转交";
	public final static String WF_ABORT="流程助手:终止";
}
