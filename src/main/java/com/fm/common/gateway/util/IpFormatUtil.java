/*
 * Formatter that supplies the local IP address from the system configuration.
 */
package com.fm.common.gateway.util;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.exception.BaseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 
 * @description:本机IP地址
 */
@Component("ipFormatUtil")
public class IpFormatUtil implements IFormatUtil {
	@Autowired
	@Qualifier("systemConf")
	private SystemConf systemConf;

	/**
	 * Any arguments are ignored, so every call returns the same configured address.
	 */
	@Override
	public String format(String... param) throws BaseException {
		return systemConf.getLocalIp();
	}

}
