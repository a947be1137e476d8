/*
 * Servlet filter that passes every request on unchanged; its only logic is getActionId, which
 * pulls a transaction pair and path parameters out of slash-separated URIs.
 */
package com.fm.common.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class LogFilter implements Filter {

	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		filterChain.doFilter(request, response);
	}

	public void init(FilterConfig arg0) throws ServletException {
		
	}
	
	public static void main(String[] args) {
		
	}
	/**
	 * 获取交易码
	 * 
	 * @param request
	 * @return
	 */
	public String[] getActionId(HttpServletRequest request) {
		// Example: context /app and URI /app/a/b/tx/step/k1/v1 give segments a,b,tx,step,k1,v1, so
		// request attribute k1=v1 is set and tx, step is returned; URIs ending in .do keep main,
		// main.
		String reqURI = request.getRequestURI();
		String[] transInfo = new String[2];
		transInfo[0] = "main";
		transInfo[1] = "main";
		try {
			if (!reqURI.endsWith(".do")) {
				String contextPath = request.getContextPath();
				String reqStr = reqURI;
				if (reqURI.startsWith(contextPath))
					reqStr = reqURI.substring(contextPath.length());
				if (reqStr.startsWith("/"))
					reqStr = reqStr.substring(1);
				String[] params = reqStr.split("/");
				String key = "";
				for (int i = 4; i < params.length; i++) {
					if (i % 2 == 0) {
						key = params[i];
					} else {
						request.setAttribute(key, params[i]);
					}
				}
				// With only three segments the first slot is already set when params[3] fails and
				// the catch returns it; shorter paths return main, main.
				transInfo[0] = params[2];
				transInfo[1] = params[3];
			} 
			return transInfo;
		} catch (Exception e) {
			return transInfo;
		}
	}
}
