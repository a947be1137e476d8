// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.connector.connect;

/**
 * One connection of a connector's pool.
 */
public interface IConnect {
	Object sendAndReceive(Object message) throws Exception;

	boolean isInUse();

	void setInUse(boolean inUse);
}
