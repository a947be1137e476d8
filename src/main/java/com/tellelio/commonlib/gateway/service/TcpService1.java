/*
 * Picks connectors from the inherited connector list in round-robin order. When formatting a
 * request by transaction code, it lets the processor prepare the maps and records the expected
 * response length in headMap before the inherited format runs.
 */
package com.tellelio.commonlib.gateway.service;

import com.tellelio.hdyh.gateway.processor.HxProcessor;
import com.tellelio.core.data.DataField;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.connector.IConnector;
import com.tellelio.gateway.service.AbstractService;

import java.util.List;
import java.util.Map;

public class TcpService1 extends AbstractService {
    private  int index = 0;
    /**
     * 对于连接组，轮询获取当前连接
     */
    protected IConnector getIdleConnector(){
        List<IConnector> connectorList = super.getConnectorList();
        if(null!=connectorList){
            // Locking on this keeps concurrent callers from reading and advancing index at the
            // same time. With three connectors, successive calls return positions 0, 1, 2, 0. An
            // empty list resets index to 0, and get(0) then throws.
            synchronized (this){
                if(index >= connectorList.size()){
                    index = 0;
                }
                return connectorList.get(index++);
            }
        }
        return null;
    }
    @Override
    public Object format(Map headMap, Map dataMap, String transCode) throws Exception {
        MessageDefine messageDefine = this.getRequestDefine(transCode);
        HxProcessor hxProcessor = (HxProcessor) super.getProcessor();
        hxProcessor.processSend(headMap, dataMap, messageDefine);
        MessageDefine responseDefine = this.getResponseDefine(transCode);
        // The expected reply length comes from the response definition's countMsgLen and is stored
        // as a string under receiveMsgLen.
        headMap.put("receiveMsgLen", new DataField("receiveMsgLen", String.valueOf(responseDefine.countMsgLen())));
        return super.format(headMap, dataMap, transCode);
    }
}
