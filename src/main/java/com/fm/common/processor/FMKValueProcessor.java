/*
 * Extends the base key-value request parsing by copying every servlet request attribute into the
 * parsed message's "header" map. The only attribute left out is Spring's async manager. An
 * attribute whose name matches an existing header key overwrites that key's value.
 */
package com.fm.common.processor;

import com.tellelio.adapter.process.KValueProcessor;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FMKValueProcessor extends KValueProcessor {
	@Override
	public Map<String, Object> unformat(HttpServletRequest request) throws BaseException {
		@SuppressWarnings("unchecked")
		Map<String, Object> kValueMap = super.unformat(request);
		@SuppressWarnings("unchecked")
		Map<String, Object> headMap = (Map<String, Object>)kValueMap.get("header");
		Enumeration<String> attrNames = request.getAttributeNames();
		while(attrNames.hasMoreElements()){
			String attrName = attrNames.nextElement();
			// This attribute holds Spring's async request state rather than request data, so it is
			// left out of the header.
			if("org.springframework.web.context.request.async.WebAsyncManager.WEB_ASYNC_MANAGER".equals(attrName)){
				continue;
			}
			headMap.put(attrName, request.getAttribute(attrName));
			Trace.log("ADAPTER", 0, "add headMap name[{}],value[{}]", new Object[]{attrName, request.getAttribute(attrName)});
		}
		return kValueMap;
	}
}
