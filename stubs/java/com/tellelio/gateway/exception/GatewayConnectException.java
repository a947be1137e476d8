// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.exception;

public class GatewayConnectException extends GatewayException {
	private static final long serialVersionUID = 1L;

	public GatewayConnectException(String errorMsg) {
		super(errorMsg);
	}

	public GatewayConnectException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public GatewayConnectException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
}
