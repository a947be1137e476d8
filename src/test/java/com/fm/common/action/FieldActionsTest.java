/*
 * Checks the single-field actions by running each one on a small data map through the WebApp
 * helpers. As used here, run executes a named action with name/value parameter pairs and the test
 * reads the resulting fields back, while failure expects the action to throw and hands back the
 * exception. Each test pairs good input with empty, missing or malformed input that must end in an
 * ActionException.
 */
package com.fm.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.run;

import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;

import org.junit.Test;

public class FieldActionsTest {

	/**
	 * Values are left-padded with zeros to three digits, 7 to 007 and 42 to 042; a four-digit
	 * value such as 1234 and an empty value are both refused.
	 */
	@Test
	public void numberFormatPadsToThreeDigits() throws Exception {
		assertEquals("007", run(data("num", "7"), "numberFormatAction", "numberField", "num").getElementValue("num"));
		assertEquals("042", run(data("num", "42"), "numberFormatAction", "numberField", "num").getElementValue("num"));
		assertTrue(failure(data("num", "1234"), "numberFormatAction", "numberField", "num") instanceof ActionException);
		assertTrue(failure(data("num", ""), "numberFormatAction", "numberField", "num") instanceof ActionException);
	}

	/**
	 * The setting named by sourceName, appCode, is expected to be copied into the field named by
	 * targetName; an empty source name or a missing targetName parameter fails.
	 */
	@Test
	public void settingsValueIsCopiedIntoAField() throws Exception {
		assertEquals("bank-components", run(data(), "getSystemConfValueAction", "sourceName", "appCode", "targetName", "app")
				.getElementValue("app"));
		assertTrue(failure(data(), "getSystemConfValueAction", "sourceName", "", "targetName", "app") instanceof ActionException);
		assertTrue(failure(data(), "getSystemConfValueAction", "sourceName", "appCode") instanceof ActionException);
	}

	/**
	 * Only the members listed in outputFields become fields: the number 30 is read back as the
	 * text 30, and the listed name none, absent from the JSON, creates no field at all. Unparsable
	 * JSON fails.
	 */
	@Test
	public void jsonMembersAreCopiedIntoFields() throws Exception {
		DataMap dataMap = run(data("json", "{\"name\":\"Li\",\"age\":30}"), "jsonParseAction", "jsonName", "json",
				"outputFields", "name,age,none");
		assertEquals("Li", dataMap.getElementValue("name"));
		assertEquals("30", dataMap.getElementValue("age"));
		assertTrue(!dataMap.containsKey("none"));
		assertTrue(failure(data("json", "{bad"), "jsonParseAction", "jsonName", "json", "outputFields", "a") instanceof ActionException);
	}

	/**
	 * The dashes of the input value are dropped into a separate output field, so 2024-01-05
	 * becomes 20240105.
	 */
	@Test
	public void replaceRemovesDashesIntoTheOutputField() throws Exception {
		assertEquals("20240105", run(data("date", "2024-01-05"), "replaceAction", "inputData", "date", "outputData", "plain")
				.getElementValue("plain"));
	}

	/**
	 * Names and values are paired by their comma position, and #name in a value is replaced by
	 * that field's value: #first-#blank-x gives Li--x because the empty blank field adds nothing.
	 * Two names with only one value fail.
	 */
	@Test
	public void setFieldValueReplacesFieldTokens() throws Exception {
		DataMap dataMap = run(data("first", "Li", "blank", ""), "fmSetFieldValueAction", "fieldName", "full,other",
				"fieldValue", "#first-#blank-x,#first");
		assertEquals("Li--x", dataMap.getElementValue("full"));
		assertEquals("Li", dataMap.getElementValue("other"));
		assertTrue(failure(data(), "fmSetFieldValueAction", "fieldName", "a,b", "fieldValue", "1") instanceof ActionException);
	}

	/**
	 * compareBigDecimal compares numerically, so 10.5 against 9 gives 1, and an empty value is
	 * expected to compare equal to 0.00, giving 0. A broken expression or a missing outputField
	 * fails.
	 */
	@Test
	public void spelEvaluatesWithFieldsAndTheProgramsFunctions() throws Exception {
		assertEquals("1", run(data("a", "10.5", "b", "9"), "spELAction", "expression", "compareBigDecimal(#a,#b)",
				"outputField", "r").getElementValue("r"));
		assertEquals("0", run(data("a", "", "b", "0.00"), "spELAction", "expression", "compareBigDecimal(#a,#b)",
				"outputField", "r").getElementValue("r"));
		assertTrue(failure(data(), "spELAction", "expression", "compareBigDecimal(", "outputField", "r") instanceof ActionException);
		assertTrue(failure(data(), "spELAction", "expression", "1+1") instanceof ActionException);
	}

	/**
	 * The expected 1990-03-07 matches digits 7 to 14 of the 18-digit ID 110101199003071234; an
	 * empty ID fails. The timestamp is checked against clock readings taken just before and just
	 * after the action.
	 */
	@Test
	public void birthDateAndTimeStamp() throws Exception {
		assertEquals("1990-03-07", run(data("id", "110101199003071234"), "subBirthAction", "inputData", "id", "outputData", "b")
				.getElementValue("b"));
		assertTrue(failure(data("id", ""), "subBirthAction", "inputData", "id", "outputData", "b") instanceof ActionException);
		long before = System.currentTimeMillis();
		long stamp = Long.parseLong(run(data(), "systemTimeStampAction", "fieldName", "ts").getElementValue("ts"));
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
	}

	/**
	 * errorMsg $a#b is expected to become the values of a and b joined by ||, here 1||2, carried
	 * in the thrown ActionException.
	 */
	@Test
	public void throwExceptionJoinsTheNamedFields() throws Exception {
		assertEquals("1||2", ((ActionException) failure(data("a", "1", "b", "2"), "throwExceptionAction", "errorCode", "E1",
				"errorMsg", "$a#b")).getErrorMsg());
	}
}
