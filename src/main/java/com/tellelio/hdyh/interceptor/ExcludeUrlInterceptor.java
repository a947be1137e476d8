/*
 * Abstract interceptor that lets configured URL patterns skip the inherited pre- and
 * post-handling. Patterns are split from a configuration string, and the request URI, minus the
 * context path, must match one of them in full. preHandle also stores that stripped URI in the
 * context under "interceptor_requestURI" for logging. Helpers read the session, client IP and
 * ValidateCode through the session manager.
 */
package com.tellelio.hdyh.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.session.IFPSession;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.hdyh.bean.ValidateCode;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public abstract class ExcludeUrlInterceptor extends IFPInterceptorAdapter {

	public static final String INTERCEPTOR_PREFIX = "interceptor_";

	private List<String> excludeUrl = new ArrayList<String>();

	/**
	 * 设置排除URL
	 * 
	 * @param excludeUrl
	 */
	public void setExcludeUrl(String excludeUrl) {
		if (StringUtils.isBlank(excludeUrl))
			return;
		for (String url : excludeUrl.split("\\,|\\||;")) {
			this.excludeUrl.add(url);
		}
	}

	/**
	 * 判断是否排除
	 * 
	 * @param url
	 * @return
	 */
	protected boolean isExclude(String url) {
		boolean match = false;
		for (String excludeUrl : this.excludeUrl) {
			match = Pattern.matches(excludeUrl.replaceAll("\\*\\*/", "(*/)+")
					.replaceAll("\\*", ".*"), url);
			if (match)
				return true;
		}
		return match;
	}

	/**
	 * 判断是否排除
	 * 
	 * @param request
	 * @return
	 */
	protected boolean isExclude(HttpServletRequest request,
			ClogicContext... context) {
		String requestURI = request.getRequestURI();
		Trace.log("INTERCEPTOR", 0,
				"request uri ==> {}", new Object[] { requestURI });
		String contextPath = request.getContextPath();
		Trace.log("INTERCEPTOR", 0,
				"contextPath ==> {}", new Object[] { contextPath });
		// Expects the URI to start with the context path: "/app/login.do" with "/app" becomes
		// "/login.do".
		requestURI = requestURI.substring(contextPath.length());
		Trace.log("INTERCEPTOR", 0,
				"compare url ==> {}", new Object[] { requestURI });

		// The URI is stored only when a context is passed. postHandle passes none, so its log
		// shows whatever preHandle stored.
		if (null != context && context.length > 0) {
			context[0].setValue(INTERCEPTOR_PREFIX + "requestURI", requestURI);
		}

		return isExclude(requestURI);
	}

	protected String getRequestURI(ClogicContext context) {
		return (String) context.getValue(INTERCEPTOR_PREFIX + "requestURI");
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object context) throws Exception {
		// Returning true lets the chain go on without running the inherited preHandle.
		if (isExclude(request, (ClogicContext) context)) {
			Trace.log("INTERCEPTOR", 0,
					"{} does not need to intercept by preHandle.",
					new Object[] { getRequestURI((ClogicContext) context) });
			return true;
		}
		return super.preHandle(request, response, context);
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object context, ModelAndView mav)
			throws Exception {
		if (isExclude(request)) {
			Trace.log("INTERCEPTOR", 0,
					"{} does not need to intercept by postHandle.",
					new Object[] { getRequestURI((ClogicContext) context) });
			return;
		}
		super.postHandle(request, response, context, mav);
	}

	/**
	 * 获取请求IP地址
	 * 
	 * @param c
	 * @return ipAddress
	 */
	protected static final String getIpAddress(ClogicContext c) {
		SessionManager sessionManager = (SessionManager) SpringContextsUtil
				.getBean("sessionManager");
		// Reads the "CLIENT_IP" attribute. The session id must be in the context, or toString on
		// null throws.
		IFPSession session = (IFPSession) sessionManager.getSession(
				c.getSessionName(), c.getValue(c.getSessionName()).toString());
		return (String) session.getAttribute("CLIENT_IP");
	}

	/**
	 * 获取session对象
	 * 
	 * @param c
	 * @return session
	 * @throws BaseException
	 */
	protected Session getSession(ClogicContext c) throws BaseException {
		SessionManager sessionManager = (SessionManager) SpringContextsUtil
				.getBean("sessionManager");
		return (IFPSession) sessionManager.getSession(c
				.getSessionName(), c.getValue(c.getSessionName()).toString());
	}

	/**
	 * 获取session中的ValidateCode对象
	 * 
	 * @param c
	 * @return ValidateCode
	 * @throws BaseException
	 */
	protected ValidateCode getValidateCode(ClogicContext c)
			throws BaseException {

		SessionManager sessionManager = (SessionManager) SpringContextsUtil
				.getBean("sessionManager");
		// Reads the "ValidateCode" entry, which TransValidateCodeImgInterceptor saves under the
		// same name.
		return (ValidateCode) sessionManager.getSessionInfo(c
				.getSessionName(), "ValidateCode", c.getValue(c.getSessionName())
				.toString(), null);
	}
	
}
