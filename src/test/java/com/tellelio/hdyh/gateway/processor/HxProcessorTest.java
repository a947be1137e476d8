package com.tellelio.hdyh.gateway.processor;

import static org.junit.Assert.assertEquals;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.bean.MessageDefine;

import org.junit.Test;

public class HxProcessorTest {

	@Test
	public void requestValuesTrimmedBeforeSendingReplyValuesTrimmedAndConverted() throws Exception {
		DataMap reply = gateway(data("acctNo", " 6222 ", "name", " 张三 "), "hxService", "hx001");
		assertEquals("[张三] [6222] [张三]", "[" + reply.getElementValue("name") + "] [" + reply.getElementValue("acctNo") + "] ["
				+ reply.getElementValue("rspName") + "]");
		DataMap received = data("rspName", "张三\u0000\uFFFD  ", "retCode", "0    ", "other", " x ");
		((HxProcessor) bean("hxProcessor")).processReceive(new DataMap(), received, (MessageDefine) bean("hxRsp"));
		assertEquals("{rspName=张三, retCode=0, other= x }", received.toString());
	}
}
