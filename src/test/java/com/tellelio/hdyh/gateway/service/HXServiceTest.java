/*
 * Runs the HX gateway services through the messageCommAction step and checks their replies,
 * including how the TCP service hands out connectors.
 */
package com.tellelio.hdyh.gateway.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.connector.IConnector;

import org.junit.Test;

public class HXServiceTest {

	/**
	 * Gives [value] for each name in turn, so a name with no field shows as [null].
	 */
	static String values(DataMap dataMap, String... names) {
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			text.append('[').append(dataMap.getElementValue(name)).append(']');
		}
		return text.toString();
	}

	@Test
	public void replyUnformattedOrErrorStored() throws Exception {
		// The spaces around the request's acctNo are gone in the reply.
		assertEquals("[0][HX0001][0][6222]", values(gateway(data("acctNo", " 6222"), "hxService", "hx001"), "retCode", "rspTxCode",
				"rspMsgLen", "acctNo"));
		DataMap reply = gateway(data("txCode", "ERR001"), "hxService", "hx001");
		// The ERR001 request gets error code E0001 in both msgid and errorCode, no retCode, and a
		// message that also appears as errorMsg.
		assertEquals("[E0001][bad request: ERR0010][E0001][null]",
				values(reply, "msgid", "cfcs", "errorCode", "retCode"));
		assertEquals(reply.getElementValue("cfcs"), reply.getElementValue("errorMsg"));
	}

	@Test
	public void tcpServicesTakeConnectorsInTurnAndSendTheReplyLength() throws Exception {
		TcpService1 tcp = bean("hxTcpService");
		IConnector first = tcp.getIdleConnector();
		// Three calls give the first connector, another one, then the first again, so two
		// connectors are taken in turn.
		assertNotSame(first, tcp.getIdleConnector());
		assertSame(first, tcp.getIdleConnector());
		// The TCP service's reply keeps the padding of retCode and rspMsgLen.
		assertEquals("[0    ][54  ][张三]", values(gateway(data("name", " 张三"), "hxTcpService", "hx001"), "retCode", "rspMsgLen", "name"));
		// HXService2: the gateway's TcpService1 and unformat, then processReceive
		assertEquals("[0][54][ 张三][张三]", values(gateway(data("name", " 张三"), "hxService2", "hx001"), "retCode", "rspMsgLen",
				"name", "rspName"));
	}
}
