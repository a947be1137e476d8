// Stand-in for the host framework's sessions, which cannot be had: only what this project calls.
package com.tellelio.core.session;

public interface Session {
	String getId();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);
}
