// Stand-in for the host framework's interceptors, which cannot be had: only what this project calls.
package com.tellelio.web.interceptor;

import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * One link of an action's interceptor chain; by default preHandle hands on to
 * {@link #preHandle(IContext)} and nothing else is done.
 */
public class IFPInterceptorAdapter {

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object context)
			throws Exception {
		preHandle((IContext) context);
		return true;
	}

	public void preHandle(IContext context) throws BaseException {
	}

	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object context,
			ModelAndView mav) throws Exception {
	}
}
