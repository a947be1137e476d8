// Stand-in for the host framework's error codes, which cannot be had: only what this project calls.
package com.tellelio.core.errorcode;

import com.tellelio.core.data.ErrorElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Error code definitions held in a map of code to {@link ErrorElement}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractErrorCodeFactory implements ErrorCodeFactory {
	protected Map errorMap = new HashMap();

	public ErrorElement getErrorElement(String errorCode, String errorMsg) {
		Object element = errorMap.get(errorCode);
		return element instanceof ErrorElement ? (ErrorElement) element : null;
	}

	public String getErrorMsg(String errorCode) {
		ErrorElement element = getErrorElement(errorCode, null);
		return element == null ? "" : element.getErrorMsg();
	}

	public String getShowErrorCode(String errorCode) {
		ErrorElement element = getErrorElement(errorCode, null);
		return element == null ? errorCode : element.getShowErrorCode();
	}

	public Map<String, ErrorElement> getErrorMap() {
		return errorMap;
	}
}
