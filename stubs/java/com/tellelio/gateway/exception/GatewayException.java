// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.exception;

import com.tellelio.core.exception.BaseException;

public class GatewayException extends BaseException {
	private static final long serialVersionUID = 1L;

	public GatewayException(String errorMsg) {
		super(errorMsg);
	}

	public GatewayException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public GatewayException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
}
