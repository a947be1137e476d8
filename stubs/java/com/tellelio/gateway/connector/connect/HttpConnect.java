// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.connector.connect;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * An HTTP call to url: the head map's values go as request headers, the message as the body.
 */
@SuppressWarnings("rawtypes")
public class HttpConnect implements IConnect {
	private String url;
	private String method = "POST";
	private Map headMap = new HashMap();
	private boolean inUse;

	public Object sendAndReceive(Object message) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(getMethod());
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		for (Object entry : headMap.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			if (e.getValue() instanceof String) {
				conn.setRequestProperty(String.valueOf(e.getKey()), (String) e.getValue());
			}
		}
		if ("POST".equalsIgnoreCase(getMethod())) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(String.valueOf(message).getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method; }
	public Map getHeadMap() { return headMap; }
	public void setHeadMap(Map headMap) { this.headMap = headMap; }
	public boolean isInUse() { return inUse; }
	public void setInUse(boolean inUse) { this.inUse = inUse; }
}
