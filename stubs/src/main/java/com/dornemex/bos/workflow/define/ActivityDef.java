// Stand-in for the ERP host: an activity of a process definition (row of T_WFR_ACTDEF).
package com.dornemex.bos.workflow.define;

import java.util.Locale;

public class ActivityDef {
	private String id;
	private String name;
	private int seq;
	private String performerId;
	private ProcessDef container;
	private final ActivityHeader header = new ActivityHeader();

	public void init(String id, String name, int seq, String performerId, ProcessDef container) {
		this.id = id;
		this.name = name;
		this.seq = seq;
		this.performerId = performerId;
		this.container = container;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getName(Locale locale) {
		return name;
	}

	public int getSeq() {
		return seq;
	}

	public String getPerformerId() {
		return performerId;
	}

	public Object getContainer() {
		return container;
	}

	public String getType() {
		return getClass().getSimpleName();
	}

	public ActivityHeader getActivityHeader() {
		return header;
	}

	public static class ActivityHeader {
		private final ExtendedAttributeCollection extendedAttributes = new ExtendedAttributeCollection();

		public ExtendedAttributeCollection getExtendedAttributes() {
			return extendedAttributes;
		}
	}
}
