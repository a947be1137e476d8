// Stand-in for the host framework's contexts, which cannot be had: only what this project calls.
package com.tellelio.core.context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The context of one request, over the request map.
 */
public class ClogicContext extends Context {
	private final String createTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	private String sessionName;

	public ClogicContext(Map<String, Object> requestMap) {
		setDataMap(requestMap);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> requestMap() {
		return (Map<String, Object>) getDataMap();
	}

	public Object getValue(String name) {
		return requestMap().get(name);
	}

	public void setValue(String name, Object value) {
		requestMap().put(name, value);
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
}
