/*
 * Runs validateCodeAction, which writes a string of random digits into the field named by field.
 * The length comes from the length setting or, when that has no value, from its default.
 */
package com.tellelio.hdyh.action;

import static org.junit.Assert.assertTrue;
import static support.WebApp.data;
import static support.WebApp.run;

import com.tellelio.core.data.DataField;

import org.junit.Test;

public class ValidateCodeActionTest {

	@Test
	public void codeOfRandomDigitsWithTheDefaultLengthOfLength() throws Exception {
		assertTrue(run(data(), "validateCodeAction", "field", "code", "length", "6").getElementValue("code").matches("[0-9]{6}"));
		// A DataField with a null value and a default of 4 yields a four-digit code.
		DataField length = new DataField("length", null);
		length.setDefaultValue("4");
		assertTrue(run(data(), "validateCodeAction", "field", "code", "length", length).getElementValue("code").matches("[0-9]{4}"));
	}
}
