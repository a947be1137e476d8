/*
 * Contract for helpers that produce a single field value from string arguments.
 */
package com.fm.common.gateway.util;

import com.tellelio.core.exception.BaseException;

public  interface IFormatUtil {
	public String format(String...param) throws BaseException ;
}
