// Stand-in for the host framework's log handle, which cannot be had: only what this project calls.
package com.tellelio.core.log;

import java.util.UUID;

/**
 * Gives each logged unit of work its own id.
 */
public class LogHandle {

	public String getFlumeLogCid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
