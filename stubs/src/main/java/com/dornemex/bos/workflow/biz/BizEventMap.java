// Stand-in for the ERP host: the business events of entities that start processes.
package com.dornemex.bos.workflow.biz;

public class BizEventMap {

	/** An event bound to a business function (its full class path) and operation. */
	public static class EventStructEntry {
		private final String function;
		private final String operation;

		public EventStructEntry(String function, String operation) {
			this.function = function;
			this.operation = operation;
		}

		public String getFunction() {
			return function;
		}

		public String getOperation() {
			return operation;
		}
	}
}
