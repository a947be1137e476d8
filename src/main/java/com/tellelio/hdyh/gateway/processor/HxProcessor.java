/*
 * Cleans field values of a core fixed-length message in place in the data map, before it is sent
 * and after it is received. Both directions go through one recursive walk of the message
 * definition. Before a send each value is only trimmed; after a receive the trimmed value also
 * goes through StringUtil's GBK cleanup. Groups are walked recursively, but their fields are still
 * looked up in the same flat data map.
 */
package com.tellelio.hdyh.gateway.processor;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;
import com.tellelio.gateway.processor.AbstractProcessor;
import com.tellelio.hdyh.util.StringUtil;

import java.util.Map;

/**
 * 核心定长报文处理：发送前去掉请求字段值的空格，接收后去掉响应字段值的填充并转码
 */
@SuppressWarnings("rawtypes")
public class HxProcessor extends AbstractProcessor {

	public void processSend(Map headMap, Map dataMap, MessageDefine messageDefine) {
		process(dataMap, messageDefine.getElementMap(), false);
	}

	public void processReceive(Map headMap, Map dataMap, MessageDefine messageDefine) {
		process(dataMap, messageDefine.getElementMap(), true);
	}

	/**
	 * A GroupMap is itself a map of elements, so it is passed back in as the definitions to walk;
	 * elements that are neither a group nor a field are skipped.
	 */
	private void process(Map dataMap, Map<String, DataElement> defines, boolean receive) {
		for (DataElement define : defines.values()) {
			if (define instanceof GroupMap) {
				process(dataMap, (GroupMap) define, receive);
			} else if (define instanceof MsgField) {
				// A field's refName, when set, is the key its value is stored under in the data
				// map; otherwise its own name is used.
				String name = ((MsgField) define).getRefName() == null ? define.getName() : ((MsgField) define).getRefName();
				Object field = dataMap.get(name);
				// Entries that are absent, not a DataField, or whose value is null are left
				// untouched.
				if (field instanceof DataField && ((DataField) field).getValue() != null) {
					String value = ((DataField) field).getValue().trim();
					((DataField) field).setValue(receive ? StringUtil.getUTF8StringFromGBKString(value) : value);
				}
			}
		}
	}
}
