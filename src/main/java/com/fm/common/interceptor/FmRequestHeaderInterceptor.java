/*
 * Copies server-side values from the logic context into the request's "header" map, so later steps
 * find them next to the client's header fields. It needs a data map that holds a "header" map, and
 * a create time of at least eight characters whose first eight form the date part.
 */
package com.fm.common.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component(value="fmRequestHeaderInterceptor")
public class FmRequestHeaderInterceptor extends IFPInterceptorAdapter{

	@Override
	public void preHandle(IContext context) throws BaseException {
		ClogicContext clContext = (ClogicContext)context;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> headMap = (Map<String, Object>)((Map<String, Object>)clContext.getDataMap()).get("header");
		
		headMap.put("server_serial_no", clContext.getMonitorId());
		// The create time is split at index eight, with the date part before it and the time part
		// after it. A value shorter than eight characters throws StringIndexOutOfBoundsException.
		headMap.put("server_trans_date", clContext.getCreateTime().substring(0, 8));
		headMap.put("server_trans_time", clContext.getCreateTime().substring(8));
		headMap.put("channel_no", clContext.getValue("channel_no"));
		
		headMap.put("blogicId", clContext.getLogicCode());
		headMap.put("transCode", clContext.getTransCode());
	}
}
