// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.connector;

import java.util.Map;

/**
 * A connector to a host at the address ip, from the settings.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractTcpConnector implements IConnector<Map> {
	protected String ip;

	public abstract Object sendAndReceive(Object message) throws Exception;

	public Object sendAndReceive(Object message, Map headMap) throws Exception {
		return sendAndReceive(message);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
