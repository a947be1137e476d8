package com.fm.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static support.WebApp.data;
import static support.WebApp.run;

import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.FlowException;

import org.junit.Test;

public class FieldActionsTest {

	/** Runs the step and gives the cause of the flow's failure. */
	static Throwable failure(String action, String... pairs) throws Exception {
		try {
			run(data(pairs), action, "numberField", "num");
		} catch (FlowException e) {
			return e.getCause();
		}
		fail("the step should fail");
		return null;
	}

	@Test
	public void numberFormatPadsToThreeDigits() throws Exception {
		assertEquals("007", run(data("num", "7"), "numberFormatAction", "numberField", "num").getElementValue("num"));
		assertEquals("042", run(data("num", "42"), "numberFormatAction", "numberField", "num").getElementValue("num"));
		assertTrue(failure("numberFormatAction", "num", "1234") instanceof ActionException);
		assertTrue(failure("numberFormatAction", "num", "") instanceof ActionException);
	}
}
