/*
 * Error code factory whose initialisation and every public lookup delegate straight to the parent
 * factory. It also holds Spring-injected cache and system configuration handles and two private
 * helpers that convert an ErrorElement to and from a string map with matching keys.
 */
package com.fm.common.errorcode;

import com.tellelio.cache.handle.CacheHandler;
import com.tellelio.core.base.SystemConf;
import com.tellelio.core.data.ErrorElement;
import com.tellelio.core.errorcode.IFPErrorCodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class FMErrorCodeFactory extends IFPErrorCodeFactory{
	
	/**
	 * Injected by Spring with the bean named cacheHandler; the qualifier picks it when several
	 * CacheHandler beans exist.
	 */
	@Autowired
	@Qualifier("cacheHandler")
	private CacheHandler cacheHandle;
	
	@Autowired
	@Qualifier("systemConf")
	private SystemConf systemConf;

	public void init() {
		super.init();
	}

	/**
	 * Each of the seven ErrorElement fields is stored under the key that mapToErrorElement reads
	 * back, so a round trip restores all of them; keys missing from a map come back as null.
	 */
	private Map<String, String> errorElementToMap(ErrorElement ee) {
		Map<String, String> eMap = new HashMap<String, String>();
		eMap.put("errorCode", ee.getErrorCode());
		eMap.put("showErrorCode", ee.getShowErrorCode());
		eMap.put("language", ee.getLanguage());
		eMap.put("errorMsg", ee.getErrorMsg());
		eMap.put("level", ee.getLevel());
		eMap.put("channel", ee.getChannel());
		eMap.put("syscode", ee.getSyscode());
		return eMap;
	}

	private ErrorElement mapToErrorElement(Map<String, String> eMap) {
		ErrorElement ee = new ErrorElement();
		ee.setChannel(eMap.get("channel"));
		ee.setErrorCode(eMap.get("errorCode"));
		ee.setErrorMsg(eMap.get("errorMsg"));
		ee.setLanguage(eMap.get("language"));
		ee.setLevel(eMap.get("level"));
		ee.setShowErrorCode(eMap.get("showErrorCode"));
		ee.setSyscode(eMap.get("syscode"));
		return ee;
	}

	public ErrorElement getErrorElement(String errorCode, String errorMsg) {
		return super.getErrorElement(errorCode, errorMsg);
	}

	public String getErrorMsg(String errorCode) {
		return super.getErrorMsg(errorCode);
	}

	public String getShowErrorCode(String errorCode) {
		return super.getShowErrorCode(errorCode);
	}

	public Map<String, ErrorElement> getErrorMap() {
		return super.getErrorMap();
	}

}
