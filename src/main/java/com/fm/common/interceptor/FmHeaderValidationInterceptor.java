/*
 * Stops a request before its logic runs unless its channel number is found in a cache region and
 * it carries a non-blank client serial number. The channel check comes first, so a request that
 * fails both checks gets error 000108.
 */
package com.fm.common.interceptor;

import com.tellelio.cache.handle.CacheHandler;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.InterceptorException;
import com.tellelio.core.util.StringUtil;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component(value="fmHeaderValidationInterceptor")
public class FmHeaderValidationInterceptor extends IFPInterceptorAdapter{
	
	@Autowired
    @Qualifier(value = "cacheHandler")
	private CacheHandler cacheHandle;
	private String channoCacheName = "cqfm_ifms_000000_CHANNO";
	
	@Override
	public void preHandle(IContext context) throws BaseException {
		ClogicContext clContext = (ClogicContext)context;

		// String.valueOf turns a missing channel_no into the text "null", which is then looked up
		// as a cache key like any other value instead of causing a NullPointerException here.
		String channel_no = String.valueOf(clContext.getValue("channel_no"));

		Object channelInfoObj = cacheHandle.get(channoCacheName, channel_no, 1);
		if(channelInfoObj == null) {
			throw new InterceptorException("000108","渠道校验码不合法！");
		}
		if(!StringUtil.hasText(clContext.getValue("client_serial_no"))) {
			throw new InterceptorException("003002","无效流水号！");
		}

	}

}
