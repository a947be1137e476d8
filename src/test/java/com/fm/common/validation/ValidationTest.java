/*
 * Checks the required and pattern validator beans. Accepted input returns true, and refused input
 * throws a ValidationException whose error code the helper hands back for comparison.
 */
package com.fm.common.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static support.WebApp.bean;

import com.tellelio.core.exception.ValidationException;
import com.tellelio.core.validation.IFPAbstractValidation;

import org.junit.Test;

public class ValidationTest {

	/**
	 * Returns the error code of the thrown ValidationException. If the validator accepts the
	 * input, fail ends the test, so the null return is never reached.
	 */
	static String refusal(String validator, Object input) throws Exception {
		try {
			((IFPAbstractValidation) bean(validator)).validate("field", input, "字段");
		} catch (ValidationException e) {
			return e.getErrorCode();
		}
		fail("the input should be refused");
		return null;
	}

	@Test
	public void requiredAndPatternValidators() throws Exception {
		IFPAbstractValidation required = bean("requestValidation");
		IFPAbstractValidation pattern = bean("fmPatternValidation");
		assertTrue(required.validate("name", "Li", "姓名"));
		// A blank string counts as missing for the required validator.
		assertEquals("SYEC0003", refusal("requestValidation", " "));
		// An empty value passes the pattern validator, so only present values are matched against
		// the pattern.
		assertTrue(pattern.validate("mobile", "", "手机号"));
		assertTrue(pattern.validate("mobile", "13800000000", "手机号"));
		assertEquals("SYEC0004", refusal("fmPatternValidation", "138x"));
	}
}
