// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

/**
 * An error with an optional error code and message.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;
	private String errorCode;
	private String errorMsg;

	public BaseException(String errorMsg) {
		super(errorMsg);
		this.errorMsg = errorMsg;
	}

	public BaseException(String errorCode, String errorMsg) {
		this(errorMsg);
		this.errorCode = errorCode;
	}

	public BaseException(Throwable cause) {
		super(cause);
		this.errorMsg = cause.getMessage();
	}

	public BaseException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
		this.errorMsg = errorMsg;
	}

	public BaseException(String errorCode, String errorMsg, Throwable cause) {
		this(errorMsg, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
