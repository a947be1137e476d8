/*
 * Checks the whole request pipeline through HTTP calls and direct calls on its handlers. Calls go
 * through the REST path or a .do path into a logic whose result is rendered as JSON with a head
 * and a body. The tests cover the error codes and messages placed in the head, the header checks
 * on channel, serial and merchant, the paging interceptor, and how action ids and path pairs are
 * read. They also cover the flow handle's logic path and result field, and the error-code handle
 * with a different factory.
 */
package com.fm.common.handle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static support.WebApp.bean;
import static support.WebApp.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fm.common.filter.LogFilter;
import com.fm.common.processor.FMKValueProcessor;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.FlowException;
import com.tellelio.core.flow.logic.ILogic;
import com.tellelio.hdyh.errorcode.IFPSyncErrorCodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import support.WebApp;

public class PipelineTest {
	/**
	 * Header parameters that pass the channel and serial checks; most calls append them.
	 */
	static final String OK = "channel_no=01&client_serial_no=C1";
	static final String ID = "/api/fm/demo/idInfo?idNo=110101199003071234&seq=";

	/**
	 * Issues a GET through WebApp and parses the JSON reply; code and msg read the head's rsp_code
	 * and rsp_msg.
	 */
	static JSONObject call(String path) throws Exception {
		return JSON.parseObject(WebApp.get(path));
	}

	static String code(JSONObject reply) {
		return reply.getJSONObject("head").getString("rsp_code");
	}

	static String msg(JSONObject reply) {
		return reply.getJSONObject("head").getString("rsp_msg");
	}

	@Test
	public void transactionRunsItsLogicThroughTheChainIntoTheJsonView() throws Exception {
		// A successful reply carries code 000000, echoes the channel, adds a server serial, an
		// 8-character date and a 6-character time, and its body holds the birth date and seq
		// padded to 007; the .do path gives the same body.
		JSONObject reply = call(ID + "7&" + OK);
		JSONObject head = reply.getJSONObject("head");
		assertEquals("000000", code(reply));
		assertEquals("交易成功", msg(reply));
		assertEquals("01", head.get("channel_no"));
		assertNotNull(head.get("server_serial_no"));
		assertEquals(8, head.getString("server_trans_date").length());
		assertEquals(6, head.getString("server_trans_time").length());
		assertEquals("1990-03-07", reply.getJSONObject("body").get("birth"));
		assertEquals("007", reply.getJSONObject("body").get("seq"));
		assertEquals("007", call("/idInfo.do?idNo=110101199003071234&seq=7&" + OK).getJSONObject("body").get("seq"));
	}

	@Test
	public void errorCodesAndMessagesReachTheHead() throws Exception {
		// The message of BLEC0003 is filled with the account and the available amount, and
		// errorCode is not left in the body.
		JSONObject reply = call("/api/fm/demo/balanceCheck?acctNo=6222&avail=12.50&" + OK);
		assertEquals("BLEC0003", code(reply));
		assertEquals("账户6222余额不足，可用余额12.50元", msg(reply));
		assertFalse(reply.getJSONObject("body").containsKey("errorCode"));
		// The pair branch/0101 in the path becomes the branch field used in the message.
		reply = call("/api/fm/demo/branchClosed/branch/0101?closedCode=BLEC0004&custName=Li&" + OK);
		assertEquals("BLEC0004", code(reply));
		assertEquals("网点0101暂停branchClosed交易，客户Li", msg(reply));
		// seq 1234 fails the three-digit padding step, which turns into SBEC0001 with the logic
		// name in the message.
		reply = call(ID + "1234&" + OK);
		assertEquals("SBEC0001", code(reply));
		assertEquals("业务逻辑执行异常:idInfo", msg(reply));
		Map<String, Object> target = new HashMap<String, Object>();
		((FMErrorCodeHandle) bean("errorCodeHandle")).fillErrorCodeAndMsg("BLEC0003", null, WebApp.map("acct", "6222", "amt", "1"), target);
		assertEquals("账户6222余额不足，可用余额1元", target.get("errorMsg"));
	}

	@Test
	public void headerChecksRefuseBadChannelsSerialsAndMerchants() throws Exception {
		// Channel 09 is refused with 000108, and a missing client serial with 003002.
		assertEquals("000108", code(call(ID + "7&channel_no=09&client_serial_no=C1")));
		assertEquals("003002", code(call(ID + "7&channel_no=01")));
		JdbcTemplate jdbc = bean("jdbcTemplate");
		// Merchant M200, of type 00, is refused with 001203 and M100 passes; once M100 is deleted
		// it still passes, so a merchant not found in the table is not refused.
		jdbc.update("insert into tb_cust values ('M100', 'shop', '01', '1'), ('M200', 'person', '00', '1')");
		assertEquals("001203", code(call(ID + "7&merchant_no=M200&" + OK)));
		assertEquals("000000", code(call(ID + "7&merchant_no=M100&" + OK)));
		jdbc.update("delete from tb_cust where cust_no = 'M100'");
		assertEquals("000000", code(call(ID + "7&merchant_no=M100&" + OK)));
	}

	@Test
	public void pageInterceptorAdvancesCurrentNum() throws Exception {
		// current_num is expected back advanced by one, 3 to 4; a call with no parameters gets
		// 999999 and its message.
		assertEquals("4", call("/api/fm/demo/custPage?current_num=3&page_size=5&cust_type=99").getJSONObject("body").get("current_num"));
		JSONObject reply = call("/api/fm/demo/custPage");
		assertEquals("999999", code(reply));
		assertEquals("当前记录为空", msg(reply));
	}

	@Test
	public void controllerProcessorAndFilterReadTheActionIdAndPathPairs() throws Exception {
		// Name/value pairs after the action id become request attributes, except that an attribute
		// already set, k2 here, keeps its value.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/api/fm/demo/act/k1/v1/k2/v2");
		request.setContextPath("/app");
		request.setAttribute("k2", "kept");
		assertEquals("act", new FMRestfulControllerHandle().getActionId(request));
		assertEquals("v1", request.getAttribute("k1"));
		assertEquals("kept", request.getAttribute("k2"));
		// The processor's header map holds the request attributes but leaves out the
		// WebAsyncManager one.
		request.setAttribute("org.springframework.web.context.request.async.WebAsyncManager.WEB_ASYNC_MANAGER", "manager");
		Map<?, ?> header = (Map<?, ?>) new FMKValueProcessor().unformat(request).get("header");
		assertEquals("v1", header.get("k1"));
		assertFalse(header.containsKey("org.springframework.web.context.request.async.WebAsyncManager.WEB_ASYNC_MANAGER"));
		request = new MockHttpServletRequest("GET", "/app/api/fm/demo/act/k3/v3");
		request.setContextPath("/app");
		// LogFilter reads the module and action from the path; paths that are not under /api, such
		// as /a/b/c/d.do or /a, give main and main.
		assertArrayEquals(new String[] { "demo", "act" }, new LogFilter().getActionId(request));
		assertEquals("v3", request.getAttribute("k3"));
		assertArrayEquals(new String[] { "main", "main" }, new LogFilter().getActionId(new MockHttpServletRequest("GET", "/a/b/c/d.do")));
		assertArrayEquals(new String[] { "main", "main" }, new LogFilter().getActionId(new MockHttpServletRequest("GET", "/a")));
	}

	@Test
	public void flowHandleExtendsThePathStoresTheResultAndWrapsFailures() throws Exception {
		// The handle appends the logic id to the context's path and stores the logic's result, 0,
		// in the result field.
		FMFlowHandle handle = new FMFlowHandle();
		handle.setResultFieldDefine("result");
		DataMap dataMap = data("idNo", "110101199003071234", "seq", "7");
		BlogicContext context = new BlogicContext();
		context.setDataMap(dataMap);
		context.setLogicPath("outer");
		assertEquals("0", handle.execute((ILogic) bean("idInfo"), context));
		assertEquals("outer.idInfo", context.getLogicPath());
		assertEquals("0", dataMap.getElementValue("result"));
		// The context path is still outer.idInfo, so the failing second run extends it again and
		// the message names outer.idInfo.idInfo.
		dataMap.setElementValue("seq", "1234");
		try {
			handle.execute((ILogic) bean("idInfo"), context);
			fail("a failing step fails the logic");
		} catch (FlowException e) {
			assertEquals("SBEC0001", e.getErrorCode());
			assertEquals("业务逻辑执行异常:outer.idInfo.idInfo", e.getErrorMsg());
		}
	}

	@Test
	public void syncFactoryLeavesTheGivenMessage() {
		// With IFPSyncErrorCodeFactory the code E100 and the message host down are kept exactly as
		// given; init runs after the factory is set, before the handle is used.
		FMErrorCodeHandle handle = new FMErrorCodeHandle();
		handle.setErrorCodeFactory(new IFPSyncErrorCodeFactory());
		handle.init();
		Map<String, Object> target = new HashMap<String, Object>();
		handle.fillErrorCodeAndMsg("E100", "host down", new HashMap<String, Object>(), target);
		assertEquals("E100", target.get("errorCode"));
		assertEquals("host down", target.get("errorMsg"));
	}
}
