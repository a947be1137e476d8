/*
 * Drives three demo requests through the running web app and checks the failure mails written into
 * tb_mail. Only the failing mailDemo request produces mails, one per addressee, while the mailCode
 * and noMailDemo requests produce none. The mails show up after the response returns, so the test
 * polls the table before asserting.
 */
package com.fm.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.WebApp.bean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import support.WebApp;

public class SendEmailThreadTest {

	/**
	 * Selects the rows whose subject carries the action name in square brackets. Sorting by
	 * addressee gives the two mails a fixed order, so index 0 and index 1 can be asserted.
	 */
	static List<Map<String, Object>> mails(JdbcTemplate jdbc, String action) {
		return jdbc.queryForList("select addressee, subject, text from tb_mail where subject like ? order by addressee",
				"%[" + action + "]%");
	}

	@Test
	public void failedRequestsMailEachAddresseeExceptPassedCodesAndActions() throws Exception {
		JdbcTemplate jdbc = bean("jdbcTemplate");
		WebApp.get("/api/fm/demo/mailCode?channel_no=01");
		WebApp.get("/api/fm/demo/noMailDemo?channel_no=09");
		WebApp.get("/api/fm/demo/mailDemo?channel_no=09&client_serial_no=C1");
		// Polls at most 50 rounds of 100 ms, about five seconds, and stops as soon as both mails
		// are present.
		for (int i = 0; i < 50 && mails(jdbc, "mailDemo").size() < 2; i++) {
			Thread.sleep(100);
		}
		List<Map<String, Object>> mails = mails(jdbc, "mailDemo");
		assertEquals(2, mails.size());
		assertEquals("audit@localhost", mails.get(0).get("ADDRESSEE"));
		assertEquals("ops@localhost", mails.get(1).get("ADDRESSEE"));
		assertEquals("bank-components[mailDemo]请求失败！", mails.get(0).get("SUBJECT"));
		String text = (String) mails.get(0).get("TEXT");
		// The text carries the refused request's error code and reason, and quotes its query, so
		// client_serial_no=C1 must appear.
		assertTrue(text, text.contains("错误码：000108") && text.contains("错误原因：渠道校验码不合法！") && text.contains("client_serial_no=C1"));
		assertEquals(0, mails(jdbc, "mailCode").size());
		assertEquals(0, mails(jdbc, "noMailDemo").size());
	}
}
