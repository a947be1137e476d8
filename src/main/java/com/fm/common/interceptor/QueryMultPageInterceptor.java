/*
 * Before the logic runs, raises the text counter "current_num" in the context by one, for example
 * "4" becomes "5". A null or empty value is rejected with a BaseException.
 */
package com.fm.common.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import org.springframework.stereotype.Component;

@Component("queryMultPageInterceptor")
public class QueryMultPageInterceptor extends IFPInterceptorAdapter {

	@Override
	public void preHandle(IContext context) throws BaseException {
		ClogicContext c = (ClogicContext) context;
		if (c.getValue("current_num") == null
				|| c.getValue("current_num").equals("")) {
			throw new BaseException("当前记录为空");
		}
		// A value that is not a String throws ClassCastException, and text that is not an integer,
		// such as " 3", throws NumberFormatException. Neither of these is a BaseException.
		String current_num = (String) c.getValue("current_num");
		int num = Integer.parseInt(current_num);
		num++;
		current_num = Integer.toString(num);
		c.setValue("current_num", current_num);
	}
}
