// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.connector;

import com.tellelio.gateway.connector.connect.HttpConnect;
import com.tellelio.gateway.connector.connect.IConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls to url (or, when it is not a full URL, url + transaction code + suffix) through a pool
 * of connections.
 */
@SuppressWarnings("rawtypes")
public class HttpConnector<T extends Map> implements IConnector<T> {
	protected String url;
	private boolean fullUrl = true;
	private String uriSuffix = "";
	private final List<IConnect> pool = new ArrayList<IConnect>();

	@SuppressWarnings("unchecked")
	public Object sendAndReceive(Object message, T headMap) throws Exception {
		HttpConnect conn = (HttpConnect) getIdleConnect();
		try {
			conn.setUrl(isFullUrl() ? url : url + headMap.get("transCode") + getUriSuffix());
			conn.setHeadMap(headMap);
			return conn.sendAndReceive(message);
		} finally {
			releaseConnect(conn);
		}
	}

	protected synchronized IConnect getIdleConnect() throws Exception {
		for (IConnect conn : pool) {
			if (!conn.isInUse()) {
				conn.setInUse(true);
				return conn;
			}
		}
		HttpConnect conn = new HttpConnect();
		conn.setUrl(url);
		conn.setInUse(true);
		pool.add(conn);
		return conn;
	}

	protected synchronized void releaseConnect(IConnect conn) {
		conn.setInUse(false);
	}

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public boolean isFullUrl() { return fullUrl; }
	public void setFullUrl(boolean fullUrl) { this.fullUrl = fullUrl; }
	public String getUriSuffix() { return uriSuffix; }
	public void setUriSuffix(String uriSuffix) { this.uriSuffix = uriSuffix; }
}
