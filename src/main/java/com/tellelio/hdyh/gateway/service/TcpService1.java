/*
 * Gateway service that hands out its connectors in round-robin order. Before a request is
 * formatted, it runs the HxProcessor send hook and records the expected response length in the
 * head map.
 */
package com.tellelio.hdyh.gateway.service;

import com.tellelio.core.data.DataField;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.connector.IConnector;
import com.tellelio.gateway.service.AbstractService;
import com.tellelio.hdyh.gateway.processor.HxProcessor;

import java.util.List;
import java.util.Map;

public class TcpService1 extends AbstractService {
	
	private int index = 0;
	
	protected IConnector getIdleConnector() {
		List<IConnector> connectorList = getConnectorList();
		if (null != connectorList) {
			synchronized (this) {
				// Wraps to 0 at the list size, which also covers a list that has shrunk. With
				// three connectors, successive calls return 0, 1, 2, 0. An empty list makes get
				// throw.
				if (index >= connectorList.size()) {
					index = 0;
				}
				return connectorList.get(index++);
			}
		} else {
			return null;
		}
	}

	public Object format(Map headMap, Map dataMap, String transCode) throws Exception {
		MessageDefine messageDefine = getRequestDefine(transCode);
		HxProcessor hxProcessor = (HxProcessor)getProcessor();
		hxProcessor.processSend(headMap, dataMap, messageDefine);
		MessageDefine responseDefine = getResponseDefine(transCode);
		// The length is computed from this transCode's response definition and stored as a string
		// under receiveMsgLen.
		headMap.put("receiveMsgLen", new DataField("receiveMsgLen", String.valueOf(responseDefine.countMsgLen())));
		return super.format(headMap, dataMap, transCode);
	}
	
}
