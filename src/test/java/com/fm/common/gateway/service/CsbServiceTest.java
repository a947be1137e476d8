/*
 * Checks how CsbService picks the reader for a reply and how the CSB processor treats an outgoing
 * message. csbXmlService writes XML but still returns a result, while csbService uses a single
 * formatter both ways. A service built with no formatter fails to unformat, and beforeSend hands
 * back the very object it was given.
 */
package com.fm.common.gateway.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.fm.common.gateway.processor.CsbProcessor;
import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.exception.GatewayException;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import support.WebApp;

public class CsbServiceTest {

	@BeforeClass
	public static void echo() throws Exception {
		WebApp.echo();
	}

	@Test
	public void replyReadByTheResponseFormatterElseTheFormatter() throws Exception {
		// csbXmlService sends XML by its formatter and reads the JSON reply by its response formatter
		assertTrue(gateway(data("custNo", "C1"), "csbXmlService", "csbXml").getElementValue("body").startsWith("<?xml"));
		assertEquals("POST", gateway(data("custNo", "C1", "name", "n"), "csbService", "csbQuery").getElementValue("method"));
		try {
			// A CsbService built directly has no formatter set, so unformat fails with a
			// GatewayException instead of reading the reply.
			new CsbService().unformat(new DataMap(), new DataMap(), "{}", null);
			fail("no formatter");
		} catch (GatewayException e) {
			assertTrue(e.getMessage().startsWith("responseFormater had not define"));
		}
		Object message = new HashMap<String, Object>();
		// The processor is expected to hand back the very message object it was given, unchanged.
		assertSame(message, ((CsbProcessor) bean("csbProcessor")).beforeSend(message, null, null, null));
	}
}
