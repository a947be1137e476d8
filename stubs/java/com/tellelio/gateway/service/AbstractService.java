// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.service;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.connector.IConnector;
import com.tellelio.gateway.formatter.IFormatter;
import com.tellelio.gateway.processor.AbstractProcessor;

import java.util.List;
import java.util.Map;

/**
 * A gateway service: its formatters, processor, connectors and the request and response
 * definitions of each transaction code. {@link #execute} formats, sends through a connector and
 * unformats the reply.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractService {
	private IFormatter formater;
	private IFormatter responseFormater;
	private AbstractProcessor processor;
	private List<IConnector> connectorList;
	private Map<String, MessageDefine> requestDefineMap;
	private Map<String, MessageDefine> responseDefineMap;

	public void execute(DataMap headMap, DataMap dataMap, String transCode) throws Exception {
		Object message = format(headMap, dataMap, transCode);
		if (processor != null) {
			message = processor.beforeSend(message, headMap, dataMap, getRequestDefine(transCode));
		}
		Object reply = getIdleConnector().sendAndReceive(message, headMap);
		unformat(headMap, dataMap, String.valueOf(reply), getResponseDefine(transCode));
	}

	public Object format(Map headMap, Map dataMap, String transCode) throws Exception {
		return format(headMap, dataMap, getRequestDefine(transCode));
	}

	public Object format(Map headMap, Map dataMap, MessageDefine messageDefine) throws Exception {
		return formater.format(headMap, dataMap, messageDefine);
	}

	public void unformat(Map headMap, Map dataMap, String message, MessageDefine messageDefine) throws Exception {
		formater.unformat(headMap, dataMap, message, messageDefine);
	}

	protected IConnector getIdleConnector() {
		return connectorList.get(0);
	}

	public MessageDefine getRequestDefine(String transCode) {
		return requestDefineMap.get(transCode);
	}

	public MessageDefine getResponseDefine(String transCode) {
		return responseDefineMap.get(transCode);
	}

	public IFormatter getFormater() { return formater; }
	public void setFormater(IFormatter formater) { this.formater = formater; }
	public IFormatter getResponseFormater() { return responseFormater; }
	public void setResponseFormater(IFormatter responseFormater) { this.responseFormater = responseFormater; }
	public AbstractProcessor getProcessor() { return processor; }
	public void setProcessor(AbstractProcessor processor) { this.processor = processor; }
	public List<IConnector> getConnectorList() { return connectorList; }
	public void setConnectorList(List<IConnector> connectorList) { this.connectorList = connectorList; }
	public void setRequestDefineMap(Map<String, MessageDefine> requestDefineMap) { this.requestDefineMap = requestDefineMap; }
	public void setResponseDefineMap(Map<String, MessageDefine> responseDefineMap) { this.responseDefineMap = responseDefineMap; }
}
