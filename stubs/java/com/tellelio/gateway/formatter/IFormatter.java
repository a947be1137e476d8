// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.formatter;

import com.tellelio.gateway.bean.MessageDefine;

import java.util.Map;

/**
 * Builds a message from the head and data maps by its definition, and reads a reply back into them.
 */
@SuppressWarnings("rawtypes")
public interface IFormatter {
	Object format(Map headMap, Map dataMap, MessageDefine messageDefine) throws Exception;

	void unformat(Map headMap, Map dataMap, String message, MessageDefine messageDefine) throws Exception;
}
