/*
 * Gateway pre-send hook that hands the outgoing object back unchanged, so the message goes out as
 * built; a non-null object is first cast to a map, which throws if it is not one.
 */
package com.fm.common.gateway.processor;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.processor.AbstractProcessor;

import java.util.Map;

public class CsbProcessor extends AbstractProcessor {

    @Override
    public Object beforeSend(Object sendObj, DataMap headMap, DataMap dataMap, MessageDefine messageDefine)
            throws Exception {

        if(sendObj !=null) {
        	Map<String, Object> map = (Map<String, Object>)sendObj;
        }
        
        return sendObj;
    }
}
