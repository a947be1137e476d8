// Stand-in for the host framework's session manager, which cannot be had: sessions in memory.
package com.tellelio.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates, finds and updates sessions by session name and id, and the session information saved
 * beside them.
 */
public class SessionManager {
	private final Map<String, Object> store = new ConcurrentHashMap<String, Object>();

	public Session createSession(HttpServletResponse response, HttpServletRequest request, String sessionName) {
		IFPSession session = new IFPSession();
		session.setAttribute("CLIENT_IP", request.getRemoteAddr());
		store.put(sessionName + ":" + session.getId(), session);
		return session;
	}

	public Session getSession(String sessionName, String sessionId) {
		return (Session) store.get(sessionName + ":" + sessionId);
	}

	public void updateSession(Session session) {
		for (Map.Entry<String, Object> entry : store.entrySet()) {
			if (entry.getValue() instanceof Session && ((Session) entry.getValue()).getId().equals(session.getId())) {
				entry.setValue(session);
			}
		}
	}

	public void saveSessionInfo(String sessionName, String infoName, SessionInfo info, Object options) {
		store.put(sessionName + ":" + info.getSessionId() + ":" + infoName, info);
	}

	public SessionInfo getSessionInfo(String sessionName, String infoName, String sessionId, Object options) {
		return (SessionInfo) store.get(sessionName + ":" + sessionId + ":" + infoName);
	}
}
