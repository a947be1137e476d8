// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.service;

import com.tellelio.core.data.DataField;
import com.tellelio.gateway.connector.IConnector;

import java.util.List;
import java.util.Map;

/**
 * A service over TCP connectors, taken in turn; the reply's length, from the response
 * definition, goes into the head map as receiveMsgLen.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TcpService1 extends AbstractService {
	private int index = 0;

	protected synchronized IConnector getIdleConnector() {
		List<IConnector> connectorList = getConnectorList();
		index = index >= connectorList.size() ? 0 : index;
		return connectorList.get(index++);
	}

	public Object format(Map headMap, Map dataMap, String transCode) throws Exception {
		headMap.put("receiveMsgLen",
				new DataField("receiveMsgLen", String.valueOf(getResponseDefine(transCode).countMsgLen())));
		return super.format(headMap, dataMap, transCode);
	}
}
