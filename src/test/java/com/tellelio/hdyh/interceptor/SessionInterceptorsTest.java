/*
 * Drives the session interceptors of the hdyh and commonlib packages side by side and checks that
 * both give the same results, calling their protected methods through WebApp.call. The tests cover
 * repeat submission per transaction code, the business logic run, the ECIF id to session cache,
 * excluded URLs, reading session data back, and the transfer code image with the code it stores
 * and its lifetime.
 */
package com.tellelio.hdyh.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.WebApp.bean;
import static support.WebApp.call;
import static support.WebApp.map;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.InterceptorException;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionManager;
import com.tellelio.hdyh.bean.ValidateCode;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import support.WebApp;

/** The session interceptors of both packages (hdyh and commonlib). */
public class SessionInterceptorsTest {

	/**
	 * A request context for transaction code pay and logic idInfo, whose session id is read from
	 * the request map entry sessionId.
	 */
	static ClogicContext context(Object sessionId, String transId) {
		ClogicContext context = new ClogicContext(map("sessionId", sessionId, "transId", transId, "idNo",
				"110101199003071234", "seq", "7"));
		context.setSessionName("sessionId");
		context.setTransCode("pay");
		context.setLogicCode("idInfo");
		return context;
	}

	/**
	 * An InterceptorException from checkSession becomes refused and a normal return becomes
	 * passed; any other exception still fails the test.
	 */
	static String check(Object interceptor, Session session, String transId) throws Exception {
		try {
			call(interceptor, "checkSession", session, context(session.getId(), transId));
			return "passed";
		} catch (InterceptorException e) {
			return "refused";
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void repeatSubmissionChecksLogicsAndEcifSessions() throws Exception {
		WebApp.context();
		for (Object interceptor : new Object[] { new CommonSessionInterceptor(),
				new com.tellelio.commonlib.interceptor.CommonSessionInterceptor() }) {
			// Repeat checks for pay: a transId may not repeat, and a new one within 300 ms of the
			// last is refused, so T4 passes only after the 350 ms sleep.
			call(interceptor, "setCheckRepeatAccessMap", map("pay", map("accessTimeOut", "60000", "intervalTime", "300")));
			ClogicContext context = context(null, "T1");
			Session session = (Session) call(interceptor, "createSession", new MockHttpServletRequest(),
					new MockHttpServletResponse(), context);
			// createSession puts the new id into the request map under the context's sessionName.
			assertEquals(session.getId(), context.getValue("sessionId"));
			assertEquals("passed", check(interceptor, session, "T1"));
			assertEquals("refused", check(interceptor, session, "T1"));
			assertEquals("refused", check(interceptor, session, "T2"));
			call(interceptor, "updateTransInfo", context(session.getId(), "T2"));
			assertEquals("refused", check(interceptor, session, "T3"));
			Thread.sleep(350);
			assertEquals("passed", check(interceptor, session, "T4"));
			// Each setting below (switch off, pay closed, no settings) lets T4 through again
			// straight after it passed, where the repeated T1 was refused above.
			call(interceptor, "setCheckRepeatAccessMap", map("switch", "off", "common", map("isOpen", "true")));
			assertEquals("passed", check(interceptor, session, "T4"));
			call(interceptor, "setCheckRepeatAccessMap", map("pay", map("isOpen", "false")));
			assertEquals("passed", check(interceptor, session, "T4"));
			call(interceptor, "setCheckRepeatAccessMap", map());
			assertEquals("passed", check(interceptor, session, "T4"));

			call(interceptor, "setBlogicInterceptor", (Object) bean("blogicInterceptor"));
			call(interceptor, "execLogic", context);
			// The expected birth date is the digits 19900307 taken from the context's idNo.
			assertEquals("1990-03-07", ((Map<String, Object>) context.getValue("body")).get("birth"));
			call(interceptor, "setCacheHandler", (Object) bean("cacheHandler"));
			// The link from ECIF id to session id is kept through the cacheHandler bean and read
			// back by the same id.
			call(interceptor, "saveSessionByECIFID", context, "ECIF1", session.getId());
			assertEquals(session.getId(), call(interceptor, "getSessionIdByECIFID", "ECIF1"));
		}
	}

	@Test
	public void excludedUrlsSkipPreHandleAndSessionInfoIsReadBack() throws Exception {
		final int[] calls = { 0 };
		SessionManager sessionManager = bean("sessionManager");
		Session session = sessionManager.createSession(new MockHttpServletResponse(), new MockHttpServletRequest(), "sessionId");
		ValidateCode validateCode = new ValidateCode();
		validateCode.setSessionId(session.getId());
		sessionManager.saveSessionInfo("sessionId", "ValidateCode", validateCode, null);
		for (IFPInterceptorAdapter interceptor : new IFPInterceptorAdapter[] { new ExcludeUrlInterceptor() {
			public void preHandle(IContext context) {
				calls[0]++;
			}
		}, new com.tellelio.commonlib.interceptor.ExcludeUrlInterceptor() {
			public void preHandle(IContext context) {
				calls[0]++;
			}
		} }) {
			// Patterns are split on comma, bar and semicolon. Of the five paths, only /app/pay and
			// /app/healthy match none, so each interceptor counts two, four in all, while
			// preHandle returns true for every path.
			call(interceptor, "setExcludeUrl", "/open/*,/**/login.do|/health;/x");
			for (String uri : new String[] { "/app/open/a", "/app/u/v/login.do", "/app/health", "/app/pay", "/app/healthy" }) {
				MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
				// The patterns carry no /app, so they are matched against the path after the
				// context path.
				request.setContextPath("/app");
				assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), context(session.getId(), "T1")));
			}
			ClogicContext context = context(session.getId(), "T1");
			// All three are read back through the context's sessionId: the same Session object and
			// the very ValidateCode saved above.
			assertSame(session, call(interceptor, "getSession", context));
			assertEquals("127.0.0.1", call(interceptor, "getIpAddress", context));
			assertSame(validateCode, call(interceptor, "getValidateCode", context));
		}
		assertEquals(4, calls[0]);
	}

	@Test
	public void transferImageAndItsCodeInTheSession() throws Exception {
		SessionManager sessionManager = bean("sessionManager");
		Session session = sessionManager.createSession(new MockHttpServletResponse(), new MockHttpServletRequest(), "sessionId");
		String account = "6222020012345678";
		ValidateCode last = null;
		for (String action : new String[] { "transCodeImg", "libTransCodeImg" }) {
			// Passes the session id and the transfer fields for target transaction pay.
			HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.url("/api/fm/demo/" + action + "?sessionId="
					+ session.getId() + "&targetTran=pay&payeeAccNo=" + account + "&payeeName=Li&tranAmt=100.00")).openConnection();
			assertEquals("image/jpeg", conn.getContentType());
			BufferedImage image = ImageIO.read(conn.getInputStream());
			assertEquals(295, image.getWidth());
			assertEquals(77, image.getHeight());
			ValidateCode validateCode = (ValidateCode) sessionManager.getSessionInfo("sessionId", "ValidateCode",
					session.getId(), null);
			// Each image request stores a new ValidateCode object in the session.
			assertNotSame(last, validateCode);
			last = validateCode;
			String code = validateCode.getValue("pay");
			// The code has four characters that occur, in order, among the digits of the payee
			// account.
			assertTrue(code, code.length() == 4 && account.matches(".*" + String.join(".*", code.split("")) + ".*"));
			HashMap<String, String> entry = validateCode.getCodes().get("pay");
			// Backdating createTime shows the lifetime: a code 299 s old is still given, and one
			// 300 s old gives an empty string.
			entry.put("createTime", String.valueOf(System.currentTimeMillis() - 299000));
			assertEquals(code, validateCode.getValue("pay"));
			entry.put("createTime", String.valueOf(System.currentTimeMillis() - 300000));
			assertEquals("", validateCode.getValue("pay"));
		}
	}
}
