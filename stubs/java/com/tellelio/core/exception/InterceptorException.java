// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

public class InterceptorException extends BaseException {
	private static final long serialVersionUID = 1L;

	public InterceptorException(String errorMsg) {
		super(errorMsg);
	}

	public InterceptorException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public InterceptorException(Throwable cause) {
		super(cause);
	}

	public InterceptorException(String errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
	}
}
