/*
 * Sends gateway requests through the hx services and checks how replies and failures come back.
 * The error transaction code ERR001 becomes a GatewayBusinessException, and its code and message
 * are also copied into the data map. The TCP service bean hands out two connectors in turn. The
 * hxCommonTcpService and hxCommonService2 replies differ in padding and trimming of the same
 * fields.
 */
package com.tellelio.commonlib.gateway.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.connector.IConnector;
import com.tellelio.gateway.exception.GatewayBusinessException;

import org.junit.Test;

public class HXServiceTest {

	@Test
	public void replyUnformattedOrErrorThrown() throws Exception {
		DataMap reply = gateway(data("acctNo", " 6222", "name", " 张三"), "hxCommonService", "hx001");
		// acctNo and name were sent with leading spaces but come back without them, and rspName
		// equals the trimmed name.
		assertEquals("0 6222 张三 张三", reply.getElementValue("retCode") + " " + reply.getElementValue("acctNo") + " "
				+ reply.getElementValue("name") + " " + reply.getElementValue("rspName"));
		DataMap data = data("txCode", "ERR001");
		// The helper fails the test unless messageCommAction throws, and returns what it threw.
		GatewayBusinessException e = (GatewayBusinessException) failure(data, "messageCommAction", "serviceName", "hxCommonService",
				"transCode", "hx001");
		assertEquals("E0001 bad request: ERR0010", e.getErrorCode() + " " + e.getErrorMsg());
		// The same code and message are written into the request's data map as errorCode and
		// errorMsg.
		assertEquals("E0001 bad request: ERR0010", data.getElementValue("errorCode") + " " + data.getElementValue("errorMsg"));
	}

	@Test
	public void tcpServicesTakeConnectorsInTurnAndSendTheReplyLength() throws Exception {
		TcpService1 tcp = bean("hxCommonTcpService");
		IConnector first = tcp.getIdleConnector();
		// The second call returns the other connector and the third returns the first again, so
		// two connectors alternate.
		assertNotSame(first, tcp.getIdleConnector());
		assertSame(first, tcp.getIdleConnector());
		DataMap reply = gateway(data("name", " 张三"), "hxCommonTcpService", "hx001");
		// Over hxCommonTcpService, retCode stays padded to five characters and rspMsgLen to four,
		// with a reply length of 54.
		assertEquals("0    |54  |张三", reply.getElementValue("retCode") + "|" + reply.getElementValue("rspMsgLen") + "|" + reply.getElementValue("name"));
		reply = gateway(data("name", " 张三"), "hxCommonService2", "hx001");
		// hxCommonService2 gives retCode and rspMsgLen unpadded, keeps name's leading space, and
		// returns rspName trimmed.
		assertEquals("0|54| 张三|张三", reply.getElementValue("retCode") + "|" + reply.getElementValue("rspMsgLen") + "|"
				+ reply.getElementValue("name") + "|" + reply.getElementValue("rspName"));
	}
}
