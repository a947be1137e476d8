/*
 * Checks the requests the fr service sends to the echo server for two transaction codes.
 */
package com.tellelio.ksyh.connector;

import static org.junit.Assert.assertEquals;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;

import org.junit.BeforeClass;
import org.junit.Test;

import support.WebApp;

public class FrConnectorTest {

	/**
	 * Starts the echo server on the CSB_URL port, so the reply echoes what was sent.
	 */
	@BeforeClass
	public static void echo() throws Exception {
		WebApp.echo();
	}

	static String sent(DataMap sent) {
		return sent.getElementValue("method") + " " + sent.getElementValue("path") + " " + sent.getElementValue("sentApiKey") + " "
				+ sent.getElementValue("sentApiSecret") + " " + sent.getElementValue("sentBizId") + " " + sent.getElementValue("sentName");
	}

	@Test
	public void getResultIsAGetAnyOtherCodeAPostOfTheFields() throws Exception {
		// lite_getResult goes as a GET carrying the API key and secret but not name, while
		// lite_verify goes as a POST with bizId and name and no key or secret.
		assertEquals("GET /face/lite_getResult YOUR_API_KEY YOUR_API_SECRET B1 null",
				sent(gateway(data("bizId", "B1", "name", "n"), "frService", "lite_getResult")));
		assertEquals("POST /face/lite_verify null null B2 张三", sent(gateway(data("bizId", "B2", "name", "张三"), "frService", "lite_verify")));
	}
}
