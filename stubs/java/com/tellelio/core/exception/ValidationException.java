// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

public class ValidationException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ValidationException(String errorMsg) {
		super(errorMsg);
	}

	public ValidationException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public ValidationException(Throwable cause) {
		super(cause);
	}

	public ValidationException(String errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
	}
}
