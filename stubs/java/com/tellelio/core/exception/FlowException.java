// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

public class FlowException extends BaseException {
	private static final long serialVersionUID = 1L;

	public FlowException(String errorMsg) {
		super(errorMsg);
	}

	public FlowException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public FlowException(Throwable cause) {
		super(cause);
	}

	public FlowException(String errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
	}
}
