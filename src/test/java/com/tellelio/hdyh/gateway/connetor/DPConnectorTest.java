/*
 * Sends gateway requests through the dp services to an echo server started once for the class, and
 * reads back what was sent: method, path, transaction code and JSON body. It also checks how
 * dpMapService chooses a path per transaction code. Finally it checks that the connector's pool
 * holds one connection that is free again after use.
 */
package com.tellelio.hdyh.gateway.connetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.connector.connect.IConnect;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import support.WebApp;

public class DPConnectorTest {

	@BeforeClass
	public static void echo() throws Exception {
		// Must run before any dp request, because the assertions read the request back from the
		// echoed reply.
		WebApp.echo();
	}

	@Test
	public void urlByTheCodeHeadMapAsHeaders() throws Exception {
		DataMap sent = gateway(data("custNo", "C1"), "dpService", "dpQuery");
		// The path is built from the transaction code, so dpQuery goes to /dp/dpQuery.do, and the
		// fields are sent as a JSON body.
		assertEquals("POST /dp/dpQuery.do dpQuery {\"custNo\":\"C1\"}", sent.getElementValue("method") + " "
				+ sent.getElementValue("path") + " " + sent.getElementValue("sentTransCode") + " " + sent.getElementValue("body"));
		// dpSpecial has its own mapping and goes to that path, while dpQuery over dpMapService
		// falls back to /dp/.
		assertEquals("/dp/special", gateway(data(), "dpMapService", "dpSpecial").getElementValue("path"));
		assertEquals("/dp/", gateway(data(), "dpMapService", "dpQuery").getElementValue("path"));
		// pool is a private field, so it is read by reflection.
		List<?> pool = (List<?>) ReflectionTestUtils.getField(WebApp.<Object>bean("dpConnector"), "pool");
		assertEquals(1, pool.size());
		assertFalse(((IConnect) pool.get(0)).isInUse());
	}
}
