// Stand-in for the host framework's error codes, which cannot be had: only what this project calls.
package com.tellelio.core.errorcode;

import com.tellelio.core.data.ErrorElement;

public interface ErrorCodeFactory {
	void init();

	/** The definition of the code, or null when it has none. */
	ErrorElement getErrorElement(String errorCode, String errorMsg);

	String getErrorMsg(String errorCode);

	String getShowErrorCode(String errorCode);
}
