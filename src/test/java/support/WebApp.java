package support;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.FlowException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.flow.logic.BusinessLogic;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import standin.HttpEchoServer;

/**
 * The program as it is started (src/main/webapp with its web.xml and Spring wiring), once for all
 * tests, on a free port.
 */
public final class WebApp {
	/**
	 * The server and context are built once and shared by every test in the JVM. They are guarded
	 * by the synchronized context().
	 */
	private static Server server;
	private static WebApplicationContext context;
	private static boolean echo;

	private WebApp() {
	}

	public static synchronized WebApplicationContext context() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, and url() reads back the port actually
			// bound.
			server = new Server(0);
			WebAppContext web = new WebAppContext("src/main/webapp", "/");
			// The program loads classes from the test class path first. Beans cast in tests
			// (TcpService1, HxProcessor) are then the same classes and not loader-separated
			// copies.
			web.setParentLoaderPriority(true);
			server.setHandler(web);
			server.start();
			// This fails instead of returning null when the web.xml sets up no Spring root
			// context.
			context = WebApplicationContextUtils.getRequiredWebApplicationContext(web.getServletContext());
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String name) throws Exception {
		// The cast is unchecked, so a wrong type only fails at the caller's assignment.
		return (T) context().getBean(name);
	}

	public static String url(String path) throws Exception {
		context();
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/** The text of a GET reply. */
	public static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(url(path)).openConnection());
	}

	public static String read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			// The reply is read as UTF-8 whatever charset its content type names.
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		}
	}

	/** A data map of the given name/value pairs. */
	public static DataMap data(String... pairs) {
		DataMap map = new DataMap();
		// Pairs are name then value: an odd count throws at the last name, and a repeated name
		// keeps the later value.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Runs a one-step business logic through the program's blFlowHandle: the action bean with the
	 * step's configuration name/value pairs, on the data map.
	 */
	public static DataMap run(DataMap dataMap, String action, Object... conf) throws BaseException, Exception {
		BlogicContext context = new BlogicContext();
		context.setDataMap(dataMap);
		run(context, action, conf);
		return dataMap;
	}

	/** A map of the given key/value pairs. */
	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Calls a method of that name and argument count, whatever its access, as a subclass would. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// The search runs from the object's own class upward, so an override wins over the method
		// it overrides. Only name and argument count are matched, not types.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException e) {
						// The method's own exception is rethrown, so callers such as check() can
						// catch an InterceptorException directly.
						throw (Exception) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the step, which must fail, and gives the cause of the flow's failure. */
	public static Throwable failure(DataMap dataMap, String action, Object... conf) throws Exception {
		// Only a FlowException counts as the expected failure; other exceptions reach the test.
		try {
			run(dataMap, action, conf);
		} catch (FlowException e) {
			return e.getCause();
		}
		throw new AssertionError("the step should fail");
	}

	/** The same on a context of the test's own; the flow's result. */
	public static String run(BlogicContext context, String action, Object... conf) throws BaseException, Exception {
		// The step is a single map: "action" holds the bean, and the conf pairs are added
		// alongside it.
		Map<String, Object> step = new HashMap<String, Object>();
		step.put("action", bean(action));
		for (int i = 0; i < conf.length; i += 2) {
			step.put((String) conf[i], conf[i + 1]);
		}
		BusinessLogic logic = new BusinessLogic();
		logic.setBeanName("test." + action);
		logic.setFlow(Collections.singletonList(step));
		return ((FlowHandle) bean("blFlowHandle")).execute(logic, context);
	}

	/** Runs the gateway step messageCommAction: the service serviceName, the transaction transCode. */
	public static DataMap gateway(DataMap dataMap, String serviceName, String transCode) throws Exception {
		return run(dataMap, "messageCommAction", "serviceName", serviceName, "transCode", transCode);
	}

	/** Starts the HTTP stand-in on the port of the setting CSB_URL; if that port is taken, it is taken as running. */
	public static synchronized void echo() throws Exception {
		// The flag is set even when the port was taken, so later calls never try to start it
		// again.
		if (!echo) {
			try {
				HttpEchoServer.start(new URL(((SystemConf) bean("systemConf")).getStringConfByKey("CSB_URL", "")).getPort());
			} catch (BindException e) {
				// already running
			}
			echo = true;
		}
	}
}
