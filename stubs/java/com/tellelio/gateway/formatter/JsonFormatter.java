// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.formatter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;
import com.tellelio.gateway.bean.MsgList;

import java.util.Map;

/**
 * JSON messages: groups are objects, lists arrays of objects, fields text; a field with the
 * pattern "head" belongs to the head map.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JsonFormatter implements IFormatter {

	public Object format(Map headMap, Map dataMap, MessageDefine messageDefine) throws Exception {
		JSONObject json = new JSONObject(true);
		format(json, headMap, (DataMap) dataMap, messageDefine.getElementMap());
		return json.toJSONString();
	}

	private void format(JSONObject json, Map headMap, DataMap dataMap, Map<String, DataElement> defines) {
		for (DataElement define : defines.values()) {
			if (define instanceof MsgList) {
				JSONArray array = new JSONArray();
				Object list = dataMap.get(refName(define));
				if (list instanceof DataList) {
					for (Object row : (DataList) list) {
						JSONObject item = new JSONObject(true);
						format(item, headMap, (DataMap) row, (MsgList) define);
						array.add(item);
					}
				}
				json.put(define.getName(), array);
			} else if (define instanceof GroupMap) {
				JSONObject group = new JSONObject(true);
				format(group, headMap, dataMap, (GroupMap) define);
				json.put(define.getName(), group);
			} else if (define instanceof MsgField) {
				Object value = isHead(define) ? headMap.get(refName(define)) : dataMap.get(refName(define));
				String text = value == null ? null : String.valueOf(value);
				json.put(define.getName(), StringUtil.hasText(text) ? text : StringUtil.getValue(((MsgField) define).getValue()));
			}
		}
	}

	public void unformat(Map headMap, Map dataMap, String message, MessageDefine messageDefine) throws Exception {
		unformat(JSON.parseObject(message), headMap, (DataMap) dataMap, messageDefine.getElementMap());
	}

	private void unformat(JSONObject json, Map headMap, DataMap dataMap, Map<String, DataElement> defines) {
		for (DataElement define : defines.values()) {
			if (define instanceof MsgList) {
				DataList list = new DataList();
				JSONArray array = json.getJSONArray(define.getName());
				for (int i = 0; array != null && i < array.size(); i++) {
					DataMap row = list.createSubDataMap();
					unformat(array.getJSONObject(i), headMap, row, (MsgList) define);
					list.add(row);
				}
				dataMap.put(refName(define), list);
			} else if (define instanceof GroupMap) {
				JSONObject group = json.getJSONObject(define.getName());
				if (group != null) {
					unformat(group, headMap, dataMap, (GroupMap) define);
				}
			} else if (define instanceof MsgField) {
				String value = json.getString(define.getName());
				value = StringUtil.hasText(value) ? value : ((MsgField) define).getValue();
				if (isHead(define)) {
					put(headMap, refName(define), value);
				} else {
					dataMap.put(refName(define), value);
				}
			}
		}
	}

	/** Puts a text value, as a field where the map is a DataMap. */
	protected static void put(Map map, String name, String value) {
		if (map instanceof DataMap) {
			((DataMap) map).put(name, value);
		} else {
			map.put(name, value);
		}
	}

	protected static boolean isHead(DataElement define) {
		return "head".equalsIgnoreCase(((MsgField) define).getPattern());
	}

	protected static String refName(DataElement define) {
		String refName = define instanceof MsgField ? ((MsgField) define).getRefName() : ((MsgList) define).getRefName();
		return StringUtil.hasText(refName) ? refName : define.getName();
	}
}
