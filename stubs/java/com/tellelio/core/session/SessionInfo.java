// Stand-in for the host framework's sessions, which cannot be had: only what this project calls.
package com.tellelio.core.session;

import java.io.Serializable;

/**
 * Information saved under a name beside a session.
 */
public class SessionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
