// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.processor;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.bean.MessageDefine;

/**
 * Works on a formatted message before it is sent; by default it passes it on.
 */
public abstract class AbstractProcessor {

	public Object beforeSend(Object sendObj, DataMap headMap, DataMap dataMap, MessageDefine messageDefine)
			throws Exception {
		return sendObj;
	}
}
