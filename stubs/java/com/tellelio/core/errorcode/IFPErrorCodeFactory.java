// Stand-in for the host framework's error codes, which cannot be had: only what this project calls.
package com.tellelio.core.errorcode;

import com.tellelio.core.data.ErrorElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the error code definitions from a UTF-8 properties file on the class path, one line a
 * code: {@code code=showErrorCode|message}.
 */
@SuppressWarnings("unchecked")
public class IFPErrorCodeFactory extends AbstractErrorCodeFactory {
	private String location = "errorCode.properties";

	public void init() {
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(location),
				StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + location, e);
		}
		for (String code : properties.stringPropertyNames()) {
			String[] parts = properties.getProperty(code).split("\\|", 2);
			ErrorElement element = new ErrorElement();
			element.setErrorCode(code);
			element.setShowErrorCode(parts[0]);
			element.setErrorMsg(parts.length > 1 ? parts[1] : "");
			errorMap.put(code, element);
		}
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
