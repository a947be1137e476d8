// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

public class ActionException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ActionException(String errorMsg) {
		super(errorMsg);
	}

	public ActionException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public ActionException(Throwable cause) {
		super(cause);
	}

	public ActionException(String errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
	}
}
