// Stand-in for the host framework's sessions, which cannot be had: only what this project calls.
package com.tellelio.core.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session kept in memory by the {@link SessionManager}.
 */
public class IFPSession implements Session {
	private final String id = UUID.randomUUID().toString().replace("-", "");
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public String getId() {
		return id;
	}

	public String getSessionId() {
		return id;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
