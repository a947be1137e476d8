/*
 * Converts JSON into plain Java collections. Objects become LinkedHashMaps, arrays become
 * ArrayLists, and any other value becomes a String passed through StringUtil.unformatHtmlText.
 * jsonToMap and jsonToList call each other for nested values. A conversion error is logged with
 * the JSON being converted and then rethrown.
 */
package com.fm.common.util;

import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * str must be JSON object text. Otherwise the JSONObject constructor throws before any logging
	 * here.
	 */
	public static Map<String, Object> StringToMap(String str) throws Exception {
		//将字符串转字JsonObject对象
		JSONObject jsonObject = new JSONObject(str);
		//json转换成Map
		return jsonToMap(jsonObject);
	}

	public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws Exception {
		
		// The LinkedHashMap keeps keys in the order keySet returns them.
		Map<String,Object> jsonMap = new LinkedHashMap<String,Object>();
		Set<String> keySet = jsonObject.keySet();
		try {
			for(String key:keySet){
				Object valueObject = jsonObject.get(key);
				if(valueObject instanceof JSONArray){
					jsonMap.put(key, jsonToList((JSONArray)valueObject));
				}else if(valueObject instanceof JSONObject){
					jsonMap.put(key, jsonToMap((JSONObject)valueObject));
				}else{
					// Numbers, booleans and JSON null all become text: 5 becomes "5", true becomes
					// "true", and JSONObject.NULL becomes "null".
					jsonMap.put(key, StringUtil.unformatHtmlText(String.valueOf(valueObject)));
				}
			}
		} catch (Exception e) {
			// Every level catches, logs and rethrows, so a failure deep in the nesting is logged
			// once for each enclosing object or array.
			Trace.log("ADAPTER", 3, "jsonObject To Map Error：{}", new Object[]{jsonObject.toString()});
			throw e;
		}
		return jsonMap;
	}

	public static List<Object> jsonToList(JSONArray jsonArray) throws Exception {
		List<Object> jsonList = new ArrayList<Object>();
		try {
			// Elements are read by index, so the list keeps the array's order, and nested arrays
			// become nested lists.
			for (int i = 0; i < jsonArray.length(); i++) {
				Object valueObject = jsonArray.get(i);
				if(valueObject instanceof JSONArray){
					jsonList.add(jsonToList((JSONArray)valueObject));
				}else if(valueObject instanceof JSONObject){
					jsonList.add(jsonToMap((JSONObject)valueObject));
				}else{
					jsonList.add(StringUtil.unformatHtmlText(String.valueOf(valueObject)));
				}
			}
		} catch (Exception e) {
			Trace.log("ADAPTER", 3, "JSONArray To List Error：{}", new Object[]{jsonArray.toString()});
			throw e;
		}
		return jsonList;
	}
}
