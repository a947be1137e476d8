// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

public class JdbcException extends BaseException {
	private static final long serialVersionUID = 1L;

	public JdbcException(String errorMsg) {
		super(errorMsg);
	}

	public JdbcException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public JdbcException(Throwable cause) {
		super(cause);
	}

	public JdbcException(String errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
	}
}
