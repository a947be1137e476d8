// Stand-in for the host framework's request processors, which cannot be had: only what this project calls.
package com.tellelio.adapter.process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tellelio.core.exception.BaseException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Key/value requests: the request parameters at the top level of the request map, and a "header"
 * map.
 */
@SuppressWarnings("rawtypes")
public class KValueProcessor implements Processor {

	public Map unformat(HttpServletRequest request) throws BaseException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			map.put(entry.getKey(), entry.getValue()[0]);
		}
		map.put("header", new HashMap<String, Object>());
		return map;
	}

	public String format(Map data) {
		return JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
	}
}
