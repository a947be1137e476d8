package com.tellelio.hdyh.util;

import static org.junit.Assert.assertEquals;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void responseCodeAndErrorTextOfAFailedReply() throws Exception {
		DataMap reply = gateway(data("txCode", "ERR001"), "hxService", "hx001");
		assertEquals("E0001 bad request: ERR0010", reply.getElementValue("errorCode") + " " + reply.getElementValue("errorMsg"));
		assertEquals("E0001", StringUtil.getLatin(" E\u00000 0\t01 张"));
		assertEquals("错误 text", StringUtil.getUTF8StringFromGBKString(" 错\uFFFD误 text\u0000\u0000 "));
	}
}
