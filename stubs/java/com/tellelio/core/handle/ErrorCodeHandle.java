// Stand-in for the host framework's error code handle, which cannot be had: only what this project calls.
package com.tellelio.core.handle;

import java.util.Map;

/**
 * Writes errorCode and errorMsg for a request into the target map.
 */
public abstract class ErrorCodeHandle {

	public abstract void fillErrorCodeAndMsg(String errorCode, String errorMsg, Map<String, Object> dataMap,
			Map<String, Object> targetMap);
}
