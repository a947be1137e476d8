/*
 * Adds a processor step to the gateway's TCP receive path: the parent parses the message into
 * headMap and dataMap first, then processReceive runs on the filled maps.
 */
package com.tellelio.commonlib.gateway.service;

import com.tellelio.hdyh.gateway.processor.HxProcessor;
import com.tellelio.gateway.bean.MessageDefine;

import java.util.Map;

public class HXService2 extends com.tellelio.gateway.service.TcpService1 {
    @Override
    public void unformat(Map headMap, Map dataMap, String recMsg, MessageDefine messageDefine) throws Exception {
        super.unformat(headMap,dataMap,recMsg,messageDefine);
        HxProcessor hxProcessor = (HxProcessor)super.getProcessor();
        hxProcessor.processReceive(headMap,dataMap,messageDefine);
    }
}
