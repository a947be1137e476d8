/*
 * Gateway service whose only change is how a response message is parsed: the response formatter is
 * used if one is set, the general formatter otherwise.
 */
package com.fm.common.gateway.service;

import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.exception.GatewayException;
import com.tellelio.gateway.formatter.IFormatter;
import com.tellelio.gateway.service.AbstractService;

import java.util.Map;

public  class CsbService extends AbstractService {

	public void unformat(Map headMap, Map dataMap, String message, MessageDefine messageDefine)
			throws Exception {
		IFormatter formater = null;
		if (null != getResponseFormater()) {
			formater = getResponseFormater();
		} else if (null != getFormater()) {
			formater = getFormater();
		}
		// Neither formatter being set is a configuration error, so parsing stops here rather than
		// leaving the head and data maps empty.
		if (formater == null)
			throw new GatewayException("responseFormater had not define, please check gateway service config!");
		formater.unformat(headMap, dataMap, message, messageDefine);

	}
}
