// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.connector;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface IConnector<T extends Map> {
	Object sendAndReceive(Object message, T headMap) throws Exception;
}
