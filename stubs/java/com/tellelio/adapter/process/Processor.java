// Stand-in for the host framework's request processors, which cannot be had: only what this project calls.
package com.tellelio.adapter.process;

import com.tellelio.core.exception.BaseException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Turns a request into the request map, and a map into the reply's text.
 */
public interface Processor {
	@SuppressWarnings("rawtypes")
	Map unformat(HttpServletRequest request) throws BaseException;

	@SuppressWarnings("rawtypes")
	String format(Map data) throws Exception;
}
