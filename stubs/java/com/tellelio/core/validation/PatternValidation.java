// Stand-in for the host framework's field validators, which cannot be had: only what this project calls.
package com.tellelio.core.validation;

import com.tellelio.core.exception.ValidationException;

/**
 * The input must match the validator's regular expression.
 */
public class PatternValidation extends IFPAbstractValidation {
	private String pattern;

	public boolean validate(String attribute, Object input, String desc) throws Exception {
		if (input == null || !String.valueOf(input).matches(pattern)) {
			throw new ValidationException("SYEC0004", "[" + desc + "]格式不正确");
		}
		return true;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
