/*
 * Checks the CSB connector through gateway calls against the echo started before the class. As
 * read here, the gateway result holds fields describing the request as it was sent: method, path,
 * query, body, signature and the values that went out. A second test checks that the pooled
 * connector hands back the same connection after release and times out when none is free, while
 * the unpooled one makes a new connection for each request.
 */
package com.fm.common.gateway.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.connector.connect.IConnect;
import com.tellelio.gateway.exception.GatewayConnectException;

import org.junit.BeforeClass;
import org.junit.Test;

import support.WebApp;

public class CsbConnectorTest {

	@BeforeClass
	public static void echo() throws Exception {
		WebApp.echo();
	}

	/**
	 * Joins the named fields with single spaces, so one assert checks several at once; a missing
	 * field shows up as null.
	 */
	static String sent(DataMap sent, String... names) {
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			text.append(text.length() == 0 ? "" : " ").append(sent.getElementValue(name));
		}
		return text.toString();
	}

	@Test
	public void csbCallsByTheHeader() throws Exception {
		// The default csbQuery is sent as POST to /csb with the business code in the query, a JSON
		// body and a non-empty signature.
		DataMap sent = gateway(data("custNo", "C1", "name", "n"), "csbService", "csbQuery");
		assertEquals("POST /csb businessCode=B001 queryAcct ak-local", sent(sent, "method", "path", "query", "apiName", "apiAccessKey"));
		assertTrue(sent.getElementValue("body").startsWith("{") && sent.getElementValue("apiSignature").length() > 0);
		// With csbMethod GET every parameter goes into the query string; without it the same
		// parameters go into the body as a form.
		sent = gateway(data("custNo", "C1", "name", "n", "bizCode", "B2", "csbMethod", "GET", "csbType", "K"), "csbService", "csbParams");
		assertEquals("GET businessCode=B2&custNo=C1&name=n C1", sent(sent, "method", "query", "sentCustNo"));
		sent = gateway(data("custNo", "C1", "name", "n", "csbType", "K"), "csbService", "csbParams");
		assertEquals("POST custNo=C1&name=n n", sent(sent, "method", "body", "sentName"));
		// A business code holding & is refused, and the failure surfaces as a
		// GatewayConnectException.
		Throwable e = failure(data("custNo", "C1", "name", "n", "bizCode", "B&X"), "messageCommAction", "serviceName", "csbService",
				"transCode", "csbQuery");
		assertTrue(e instanceof GatewayConnectException);
	}

	@Test(timeout = 10000)
	public void poolReusesItsConnectionAndAFullPoolTimesOut() throws Exception {
		CsbConnector<?> pool = bean("csbPoolConnector");
		// While this connection is held, the next call through the pool waits at least
		// getWaitIdleTimeOut and then fails, so this pool has room for one connection.
		IConnect held = pool.getIdleConnect();
		long start = System.currentTimeMillis();
		Throwable e = failure(data("custNo", "C1"), "messageCommAction", "serviceName", "csbXmlService", "transCode", "csbXml");
		assertTrue(e instanceof GatewayConnectException && e.getMessage().startsWith("TimeOut to get connect!"));
		assertTrue(System.currentTimeMillis() - start >= pool.getWaitIdleTimeOut());
		pool.releaseConnect(held);
		gateway(data("custNo", "C1"), "csbXmlService", "csbXml");
		// After release the pool hands back the very same object.
		assertSame(held, pool.getIdleConnect());
		pool.releaseConnect(held);
		CsbConnector<?> unpooled = bean("csbConnector");
		IConnect one = unpooled.getIdleConnect(), two = unpooled.getIdleConnect();
		// The unpooled connector creates a new connection on each request, and after both are
		// released neither connector counts any open connection.
		assertNotSame(one, two);
		unpooled.releaseConnect(one);
		unpooled.releaseConnect(two);
		assertEquals(0, unpooled.getCurrSize() + pool.getCurrSize());
	}
}
