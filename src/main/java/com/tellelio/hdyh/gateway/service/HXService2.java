/*
 * Extends the framework TcpService1 so that, once the base class has parsed a reply, the
 * HxProcessor receive hook runs on the parsed head and data maps.
 */
package com.tellelio.hdyh.gateway.service;

import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.hdyh.gateway.processor.HxProcessor;

import java.util.Map;

public class HXService2 extends com.tellelio.gateway.service.TcpService1 {

	public void unformat(Map headMap, Map dataMap, String recMsg, MessageDefine messageDefine) throws Exception {
		super.unformat(headMap, dataMap, recMsg, messageDefine);
		HxProcessor hxProcessor = (HxProcessor)getProcessor();
		hxProcessor.processReceive(headMap, dataMap, messageDefine);
	}
}
