/*
 * Exercises AbstractAuthAction through a subclass whose execute does nothing. It covers field
 * validation for the createAuth and handleAuth types, running services by bean name, and reading
 * the transaction, log and auth configuration maps. It also covers filling #field placeholders in
 * SQL and turning result codes into a status. Each test calls WebApp.context() first, so the
 * application context is up before the action is used.
 */
package com.tellelio.commonlib.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static support.WebApp.data;
import static support.WebApp.map;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.flow.action.IAction;

import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

import support.WebApp;

public class AbstractAuthActionTest {

	/** An approval step of the program that uses the base. */
	static class AuthAction extends AbstractAuthAction {
		/**
		 * Returns 0 without doing any work; the tests only call the inherited methods.
		 */
		public int execute(BlogicContext context, DataMap confMap) {
			return 0;
		}
	}

	static BlogicContext context(DataMap dataMap) {
		BlogicContext context = new BlogicContext();
		context.setDataMap(dataMap);
		return context;
	}

	/**
	 * Runs validation for the given type and returns "passed" when nothing is thrown, or the
	 * message of the ActionException otherwise.
	 */
	static String refusal(String type, DataMap dataMap) throws Exception {
		try {
			WebApp.context();
			new AuthAction().validation(dataMap, type);
			return "passed";
		} catch (ActionException e) {
			return e.getErrorMsg();
		}
	}

	@Test
	public void validationOfTheRequiredFields() throws Exception {
		DataMap dataMap = data("cstNo", "C1", "eCIFID", "E1", "userLevel", "1", "userName", "Li");
		assertEquals("passed", refusal("createAuth", dataMap));
		// handleAuth needs fields that createAuth does not. With both authFlowNo and authFlag
		// missing, the authFlowNo message is the one reported.
		assertEquals("交易流水号不能为空！", refusal("handleAuth", dataMap));
		dataMap.put("authFlowNo", "F1");
		assertEquals("授权标志[authFlag]不能为空！", refusal("handleAuth", dataMap));
		dataMap.put("authFlag", "1");
		assertEquals("passed", refusal("handleAuth", dataMap));
		dataMap.remove("userName");
		// The same data fails createAuth once userName is removed.
		assertEquals("用户名称[userName]不能为空！", refusal("createAuth", dataMap));
	}

	@Test
	public void servicesRunAsLogicsOrThroughDubboAfterTheirInitParams() throws Exception {
		ConfigurableListableBeanFactory factory = ((ConfigurableApplicationContext) WebApp.context()).getBeanFactory();
		// idInfo_initParams holds the parameters applied before the idInfo service runs. A value
		// starting with # names a data field, so idNo takes the customerId value.
		factory.registerSingleton("idInfo_initParams", map("seq", "7", "idNo", "#customerId"));
		// A plain IAction bean that records the logicId it is given. The assertion below shows the
		// service runs with its own bean name as logicId.
		factory.registerSingleton("auditService", (IAction) (context, confMap) -> {
			((DataMap) context.getDataMap()).put("audited", confMap.getElementValue("logicId"));
			return 0;
		});
		DataMap dataMap = data("customerId", "110101199003071234");
		BlogicContext context = context(dataMap);
		context.setLogicPath("auth");
		AuthAction action = new AuthAction();
		action.execService(context, "idInfo");
		// birth is derived from the 18-digit id number passed through idNo, and seq 7 comes back
		// padded to three digits, 007.
		assertEquals("1990-03-07", dataMap.getElementValue("birth"));
		assertEquals("007", dataMap.getElementValue("seq"));
		// Running a service leaves the caller's logic path unchanged.
		assertEquals("auth", context.getLogicPath());
		action.execService(context, "auditService");
		assertEquals("auditService", dataMap.getElementValue("audited"));
	}

	@Test
	public void configurationSqlQuotingAndStatus() throws Exception {
		WebApp.context();
		AuthAction action = new AuthAction();
		action.setTransConfMap(map("T01", map("serviceName", "flowLog", "serviceId", "idInfo")));
		action.setLogServiceConfMap(map("flowLog", map("exec", "insert into flow_log", "select", "select from flow_log")));
		action.setAuthServiceConfMap(map("createAuthLogicId", "createLogic"));
		assertEquals("idInfo", action.getTransConf("T01", "serviceId"));
		// T01 has no select key, so the value comes from the log service configuration named by
		// its serviceName, here flowLog.
		assertEquals("select from flow_log", action.getTransConf("T01", "select"));
		assertEquals("createLogic", action.getAuthConfService("createAuthLogicId"));
		// An unknown transaction code throws an ActionException instead of returning null.
		try {
			action.getTransConf("T99", "serviceId");
			fail("an unknown transaction has no configuration");
		} catch (ActionException e) {
			assertEquals("为找到该请求的交易配置！", e.getErrorMsg());
		}
		BlogicContext context = context(data("name", "O'Neil", "id", "1"));
		// Each #field is replaced by its value in single quotes, and any quote inside the value is
		// doubled, so O'Neil becomes 'O''Neil'.
		assertEquals("update t set name = 'O''Neil' where id = '1'",
				action.handleTransSql("update t set name = #name where id = #id", context));
		// A substituted value is not scanned again, so the #id inside the name stays as literal
		// text.
		assertEquals("update t set name = 'a #id' where id = '1'", action.handleTransSql(
				"update t set name = #name where id = #id", context(data("name", "a #id", "id", "1"))));
		// setStatus writes its result into the data map's status field. Here 0010 gives 33, 1000
		// gives 31 and 0000 gives 00.
		action.setStatus(context, "0010");
		assertEquals("33", ((DataMap) context.getDataMap()).getElementValue("status"));
		action.setStatus(context, "1000");
		assertEquals("31", ((DataMap) context.getDataMap()).getElementValue("status"));
		action.setStatus(context, "0000");
		assertEquals("00", ((DataMap) context.getDataMap()).getElementValue("status"));
	}
}
