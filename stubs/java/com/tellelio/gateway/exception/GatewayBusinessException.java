// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.exception;

public class GatewayBusinessException extends GatewayException {
	private static final long serialVersionUID = 1L;

	public GatewayBusinessException(String errorMsg) {
		super(errorMsg);
	}

	public GatewayBusinessException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public GatewayBusinessException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
}
