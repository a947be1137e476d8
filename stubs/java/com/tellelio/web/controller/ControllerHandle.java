// Stand-in for the host framework's request pipeline, which cannot be had: a plain one.
package com.tellelio.web.controller;

import com.tellelio.adapter.process.Processor;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.handle.ErrorCodeHandle;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Behind every URL that no request mapping takes: the request map from the processor, the
 * action's interceptor chain, the error code handle, then the action's view. Chains and views are
 * set per action id, with "default" for the rest.
 */
public class ControllerHandle implements Controller {
	private Processor processor;
	private ErrorCodeHandle errorCodeHandle;
	private Map<String, List<IFPInterceptorAdapter>> interceptorMap;
	private Map<String, View> viewMap;
	private final String sessionName = "sessionId";

	/** The last path segment, without ".do". */
	public String getActionId(HttpServletRequest request) {
		String uri = request.getRequestURI();
		return uri.substring(uri.lastIndexOf('/') + 1).replaceAll("\\.do$", "");
	}

	@SuppressWarnings("unchecked")
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String actionId = getActionId(request);
		Map<String, Object> requestMap = processor.unformat(request);
		requestMap.put("body", new HashMap<String, Object>());
		ClogicContext context = new ClogicContext(requestMap);
		context.setTransCode(actionId);
		context.setLogicCode(actionId);
		context.setMonitorId(UUID.randomUUID().toString().replace("-", ""));
		context.setSessionName(sessionName);
		List<IFPInterceptorAdapter> chain = byAction(interceptorMap, actionId);
		String errorCode = null;
		String errorMsg = null;
		try {
			for (IFPInterceptorAdapter interceptor : chain) {
				if (!interceptor.preHandle(request, response, context)) {
					break;
				}
			}
		} catch (Exception e) {
			Trace.log("MVC", 3, "action {} failed", actionId, e);
			errorCode = "999999";
			errorMsg = String.valueOf(e.getMessage());
			// the innermost error that names a code gives the code and message
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof BaseException && StringUtil.hasText(((BaseException) t).getErrorCode())) {
					errorCode = ((BaseException) t).getErrorCode();
					errorMsg = ((BaseException) t).getErrorMsg();
				}
			}
		}
		errorCodeHandle.fillErrorCodeAndMsg(errorCode, errorMsg, requestMap,
				(Map<String, Object>) requestMap.get("header"));
		ModelAndView mav = new ModelAndView();
		for (IFPInterceptorAdapter interceptor : chain) {
			interceptor.postHandle(request, response, context, mav);
		}
		if (!response.isCommitted()) {
			Map<String, Object> model = new HashMap<String, Object>();
			model.put("header", requestMap.get("header"));
			model.put("body", requestMap.get("body"));
			byAction(viewMap, actionId).render(model, request, response);
		}
		return null;
	}

	private static <T> T byAction(Map<String, T> map, String actionId) {
		return map.containsKey(actionId) ? map.get(actionId) : map.get("default");
	}

	public void setProcessor(Processor processor) {
		this.processor = processor;
	}

	public void setErrorCodeHandle(ErrorCodeHandle errorCodeHandle) {
		this.errorCodeHandle = errorCodeHandle;
	}

	public void setInterceptorMap(Map<String, List<IFPInterceptorAdapter>> interceptorMap) {
		this.interceptorMap = interceptorMap;
	}

	public void setViewMap(Map<String, View> viewMap) {
		this.viewMap = viewMap;
	}
}
