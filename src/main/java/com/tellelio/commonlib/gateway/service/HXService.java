/*
 * Builds and parses gateway messages for a service whose replies start with a five-character
 * response code. On receive, a code that contains a hyphen or is longer than one character is
 * treated as an error. In that case the next 70 bytes of the message become the error text, both
 * values go into dataMap and a business exception is thrown. Any other code lets the inherited
 * formatter parse the message, and then the processor's processReceive runs on the filled maps. On
 * send, the processor's processSend adjusts the maps before the inherited format runs.
 */
package com.tellelio.commonlib.gateway.service;

import com.tellelio.hdyh.gateway.processor.HxProcessor;
import com.tellelio.hdyh.util.StringUtil;
import com.tellelio.core.data.DataField;
import com.tellelio.core.log.Trace;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.exception.GatewayBusinessException;
import com.tellelio.gateway.service.AbstractService;

import java.util.Map;

public class HXService extends AbstractService {
    /**
     * Charset used to cut the error text out of the raw message bytes; it defaults to GBK and can
     * be set.
     */
    private String encode = "GBK";

    public void unformat(Map headMap, Map dataMap, String recMsg, MessageDefine messageDefine) throws Exception {
        Trace.log("ACTION", 1,"unformat's msg:{}",new Object[]{recMsg});
        String respCode = StringUtil.getLatin(recMsg.substring(0, 5).trim());
        Trace.log("CONNECT",0,"respCode's:",new Object[]{respCode});
        // For example, "0" continues to normal parsing, while "-1" or "E0001" goes down the error
        // path.
        if(respCode.contains("-") || respCode.length()>1){
            byte[] bErrMsg = new byte[70];
            // The error text is bytes 5 to 74 of the message in the configured encoding, so the
            // encoded message must be at least 75 bytes or arraycopy throws.
            System.arraycopy(recMsg.getBytes(encode), 5, bErrMsg, 0, 70);
            String gbkErrMsg = new String(bErrMsg, encode).trim();
            String u8ErrMsg = StringUtil.getUTF8StringFromGBKString(gbkErrMsg);
            // These entries are written before the throw, so they stay in dataMap after the
            // exception propagates.
            dataMap.put("errorCode", new DataField("errorCode", respCode));
            dataMap.put("errorMsg", new DataField("errorMsg", u8ErrMsg));
            throw new GatewayBusinessException(respCode,u8ErrMsg);
        }
        super.getFormater().unformat(headMap, dataMap, recMsg, messageDefine);
        HxProcessor hxProcessor = (HxProcessor)super.getProcessor();
        hxProcessor.processReceive(headMap,dataMap,messageDefine);
    }
    @Override
    public Object format(Map headMap,Map dataMap,MessageDefine messageDefine) throws Exception{
        HxProcessor hxProcessor = (HxProcessor)super.getProcessor();
         hxProcessor.processSend(headMap,dataMap,messageDefine);
         return super.format(headMap,dataMap,messageDefine);
    }
    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }
}
