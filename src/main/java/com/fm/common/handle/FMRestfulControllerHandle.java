/*
 * Controller handle that also reads action ids from REST-style paths, with extra path segments
 * becoming request attributes.
 */
package com.fm.common.handle;

import com.tellelio.web.controller.ControllerHandle;

import javax.servlet.http.HttpServletRequest;

public class FMRestfulControllerHandle extends ControllerHandle {
	
	@Override
	public String getActionId(HttpServletRequest request) {
		String reqURI = request.getRequestURI();
		// Paths ending in ".do" keep the parent class's lookup.
		if(reqURI.endsWith(".do")) {
			return super.getActionId(request);
		} else {
			String contextPath = request.getContextPath();
			String reqStr = reqURI;
			if(reqURI.startsWith(contextPath)) {
				reqStr = reqURI.substring(contextPath.length());
			}
			if(reqStr.startsWith("/"))reqStr = reqStr.substring(1);
			// With context "/app", "/app/a/b/c/act/k1/v1" splits into a, b, c, act, k1, v1: the
			// fourth segment "act" is the action id, and k1 is set to v1. A path needs at least
			// four segments, or the lookup throws.
			String[] params = reqStr.split("/");
			// 第4段之后按 key/value 成对写入请求属性
			String key="";
			for(int i=4;i<params.length;i++) {
				if(i%2==0) {
					key=params[i];
				}else if(request.getAttribute(key) == null) {
					request.setAttribute(key, params[i]);
				}
			}
			return params[3];
		}
	}
}
