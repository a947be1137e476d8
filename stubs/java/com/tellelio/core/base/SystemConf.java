// Stand-in for the host framework's settings, which cannot be had: only what this project calls.
package com.tellelio.core.base;

import java.util.Properties;

/**
 * The program's settings, read from the one properties file that the Spring placeholders read too.
 */
public class SystemConf {
	private Properties properties = new Properties();

	public String getStringConfByKey(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getLocalIp() {
		return getStringConfByKey("localIp", "127.0.0.1");
	}

	public String getWebRootPath() {
		return getStringConfByKey("webRootPath", "");
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
