// Stand-in for the ERP host: the outcome of a batch execution: per entry its result or its failure.
package com.dornemex.bos.framework.batch;

import com.dornemex.util.BaseException;

public class BatchExecuteResult {
	private final Object[] results;
	private final BaseException[] exceptions;

	public BatchExecuteResult(Object[] results, BaseException[] exceptions) {
		this.results = results;
		this.exceptions = exceptions;
	}

	public Object[] getResults() {
		return results;
	}

	public BaseException[] getExceptions() {
		return exceptions;
	}
}
