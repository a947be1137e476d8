/*
 * Base interceptor that gives subclasses session creation, duplicate-submission control and an
 * ECIFID-to-sessionId cache. checkSession keeps one TransInfo per transaction code in the session
 * attribute "transMap" and rejects repeated or too-early submissions. updateTransInfo later stamps
 * lastAccessTime to mark that a transaction has passed, and the next accepted checkSession resets
 * it to 0. checkRepeatAccessMap decides which codes are checked and supplies their time limits.
 * updateTransInfo relies on checkSession having already created the map entry.
 */
package com.tellelio.hdyh.interceptor;

import com.tellelio.cache.handle.CacheHandler;
import com.tellelio.core.base.SystemConf;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.InterceptorException;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.hdyh.bean.TransInfo;
import com.tellelio.web.interceptor.BlogicInterceptor;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * 会话基类拦截器<br>
 * 提供session创建、重复提交交易检查以及按ECIFID缓存SessionId的公共功能。
 */
public class CommonSessionInterceptor extends IFPInterceptorAdapter {

	/**
	 * session框架管理类
	 */
	protected SessionManager sessionManager = (SessionManager) SpringContextsUtil
			.getBean("sessionManager");

	/**
	 * 后续拦截器
	 */
	protected BlogicInterceptor blogicInterceptor;

	/**
	 * 缓存框架
	 */
	protected CacheHandler cacheHandler;

	/**
	 * 安全缓存名称
	 */
	protected String cacheName = "sessionCache";

	/**
	 * 安全缓存超时时间，默认50小时
	 */
	private long timeOut = 180000000L;

	/**
	 * ECIFID对应的key
	 */
	protected final static String ECIFID = "eCIFID";

	/**
	 * 登录名key
	 */
	protected final static String LOGINNAME = "LOGINNAME";

	/**
	 * session中存放的UserInfo key
	 */
	protected final static String SESSION_INFO = "UserInfo";

	/**
	 * session中存放的PasswordInfo key
	 */
	protected final static String PASSWORD_INFO = "PasswordInfo";

	/**
	 * 登入交易ID
	 */
	protected String exceLogicId;

	/**
	 * 系统配置容器
	 */
	protected SystemConf systemConf;
	/**
	 * 是否检查重复提交交易控制表
	 */
	private Map checkRepeatAccessMap = new HashMap();

	/**
	 * 将登陆用户信息保存在session中
	 * 
	 * @param request
	 * @param response
	 * @param clContext
	 * @return session
	 * @throws BaseException
	 */
	protected Session createSession(HttpServletRequest request, HttpServletResponse response, ClogicContext clContext)
			throws BaseException {
		// The new session's id is stored in the context under the session name, where
		// checkSessionId, updateTransInfo and other session lookups read it back.
		Session session = sessionManager.createSession(response, request, clContext.getSessionName());
		clContext.setValue(clContext.getSessionName(), session.getId());
		return session;
	}

	/**
	 * 判断sessionId是否为空
	 * 
	 * @param clContext
	 * @return boolean 判断是否成功
	 */
	protected boolean checkSessionId(ClogicContext clContext) {
		// Both the session name and the value stored under it must have text. A name with no
		// stored id returns false.
		if (StringUtil.hasText(clContext.getSessionName())
				&& StringUtil.hasText((String) clContext.getValue(clContext.getSessionName()))) {
			return true;
		}
		return false;
	}

	/**
	 * 检查重复提交交易，如果开关打开,根据配置检查session中的Map
	 * 
	 * @throws InterceptorException
	 */
	@SuppressWarnings("unchecked")
	protected void checkSession(Session session, ClogicContext clContext) throws InterceptorException {
		// When checking is off for this code, the session and transMap are left untouched.
		if (this.checkIsOpen(clContext.getTransCode())) {

			Map<String, TransInfo> transMap = (Map<String, TransInfo>) session.getAttribute("transMap");
			// This is the first checked transaction in the session, so a fresh entry stamped with
			// the current time is stored without any checks.
			if (transMap == null) {
				transMap = new HashMap<String, TransInfo>();
				TransInfo transInfo = new TransInfo(clContext.getTransCode(), (String) clContext.getValue("transId"),
						System.currentTimeMillis());
				transMap.put(clContext.getTransCode(), transInfo);
			} else {
				// 取出配置文件中的该交易的AccessTimeOut值
				int accessTime = getAccessTimeOut(clContext.getTransCode());
				TransInfo transInfo = transMap.get(clContext.getTransCode());
				if (transInfo != null) {
					// An identical transId means the same submission was sent again, so it is
					// rejected. A different id is recorded and the timing checks continue.
					if (transInfo.getTransId().equals((String) clContext.getValue("transId"))) {
						throw new InterceptorException("[" + clContext.getTransCode() + "]该交易不允许重复提交！");
					} else {
						transInfo.setTransId((String) clContext.getValue("transId"));
					}
					// 判断上一笔该交易是否已经执行结束
					if (transInfo.getLastAccessTime() == 0) {
						// A lastAccessTime of 0 means the previous run never reached
						// updateTransInfo. It is rejected if that run began less than accessTime
						// ms ago. With accessTime 30000, a start 10 s ago is rejected and one 40 s
						// ago is allowed.
						if (System.currentTimeMillis() - transInfo.getCurrentAccessTime() < accessTime) {
							throw new InterceptorException(
									"系统当前存在一笔[" + clContext.getTransCode() + "]未执行结束,不允许重复提交！");
						}
					}
					// 取出配置文件中的当前交易的IntervalTime值
					int intervalTime = getIntervalTime(clContext.getTransCode());
					// After updateTransInfo has stamped a finish time, a new submission must wait
					// intervalTime ms from it. The message divides by 1000 to show seconds, so
					// 5000 shows as "(5)".
					if (transInfo.getLastAccessTime() > 0) {
						// 判断上一笔该交易时间和当前时间相差是否大于配置文件配置的IntervalTime值
						if (System.currentTimeMillis() - transInfo.getLastAccessTime() < intervalTime) {
							throw new InterceptorException("[" + clContext.getTransCode() + "]该交易("
									+ (intervalTime / 1000) + ")秒内不允许重复提交！");
						}
					}
					// On acceptance the entry is reset to the new id and start time, with
					// lastAccessTime 0 marking it as running again.
					transInfo.setTransId((String) clContext.getValue("transId"));
					transInfo.setCurrentAccessTime(System.currentTimeMillis());
					transInfo.setLastAccessTime(0L);
				} else {
					// This session has no entry for this code yet, so a new one is created without
					// checks.
					transInfo = new TransInfo(clContext.getTransCode(), (String) clContext.getValue("transId"),
							System.currentTimeMillis());
				}
				transMap.put(clContext.getTransCode(), transInfo);
			}
			// The map is written back and the session updated so the change persists in the
			// session manager.
			session.setAttribute("transMap", transMap);
			// 更改session内容
			sessionManager.updateSession(session);
		}
	}

	/**
	 * 更新session中的TransInfo信息
	 */
	@SuppressWarnings("unchecked")
	protected void updateTransInfo(ClogicContext clContext) {
		// Reads the session by the id stored in the context. transMap and this code's entry must
		// already exist from checkSession, or a NullPointerException follows.
		if (this.checkIsOpen(clContext.getTransCode())) {
			String cSessionId = (String) clContext.getValue(clContext.getSessionName());
			Session session = sessionManager.getSession(clContext.getSessionName(), cSessionId);
			Map<String, TransInfo> transMap = (Map<String, TransInfo>) session.getAttribute("transMap");
			TransInfo transInfo = transMap.get(clContext.getTransCode());
			// 执行到此说明当前交易正在往下走，更改该交易TransInfo信息
			transInfo.setLastAccessTime(System.currentTimeMillis());
			transMap.put(clContext.getTransCode(), transInfo);
			session.setAttribute("transMap", transMap);
			// 更改session内容
			sessionManager.updateSession(session);
		}
	}

	/**
	 * 判断控制交易开关是否打开
	 * 
	 * @return
	 */
	private boolean checkIsOpen(String tranCode) {
		// Checking applies only when the map has an entry for this code or for "common"; otherwise
		// it returns false. A "switch" value of "off" disables it everywhere. isOpen comes from
		// the code's own map, falling back to "common" when blank, and only an exact "false"
		// disables it. Example: {common:{isOpen:"true"}, T01:{isOpen:"false"}} turns T01 off and
		// leaves other codes on.
		if (this.checkRepeatAccessMap.containsKey(tranCode) || this.checkRepeatAccessMap.containsKey("common")) {
			String switchSign = (String) checkRepeatAccessMap.get("switch");
			if (switchSign != null && "off".equals(switchSign)) {
				return false;
			}
			String isOpen = "";
			Object configureObj = this.checkRepeatAccessMap.get(tranCode);

			if (configureObj != null && configureObj instanceof Map) {
				Map<String, String> configureMap = (Map<String, String>) configureObj;
				isOpen = configureMap.get("isOpen");
			}
			configureObj = this.checkRepeatAccessMap.get("common");
			if (!StringUtils.hasText(isOpen) && configureObj != null && configureObj instanceof Map) {
				Map<String, String> configureMap = (Map<String, String>) configureObj;
				isOpen = configureMap.get("isOpen");
			}
			if (StringUtils.hasText(isOpen) && "false".equals(isOpen)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 获取应用配置文件中AccessTimeOut配置
	 * 
	 * @param tranCode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private int getAccessTimeOut(String tranCode) {
		// The per-code entry may be a plain string or a map holding "accessTimeOut". Without one,
		// "common" is read the same way. If common is "30000", every code gets 30000. A missing or
		// non-numeric value makes parseInt throw NumberFormatException.
		Object timeObject = this.checkRepeatAccessMap.get(tranCode);
		String timeStr = "";
		if (timeObject == null) {
			Object commonTimeObj = this.checkRepeatAccessMap.get("common");
			if (commonTimeObj instanceof String) {
				timeObject = commonTimeObj;
			} else {
				Map<String, String> commonTimeMap = (Map<String, String>) commonTimeObj;
				timeObject = commonTimeMap.get("accessTimeOut");
			}
		}
		if (timeObject instanceof String) {
			timeStr = (String) timeObject;
		} else {
			Map<String, String> commonTimeMap = (Map<String, String>) timeObject;
			timeStr = commonTimeMap.get("accessTimeOut");
		}
		return Integer.parseInt(timeStr);
	}

	/**
	 * 获取应用配置文件中IntervalTime配置
	 * 
	 * @param tranCode
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private int getIntervalTime(String tranCode) {
		// Same lookup as getAccessTimeOut, but reads the "intervalTime" key.
		Object timeObject = this.checkRepeatAccessMap.get(tranCode);
		String timeStr = "";
		if (timeObject == null) {
			Object commonTimeObj = this.checkRepeatAccessMap.get("common");
			if (commonTimeObj instanceof String) {
				timeObject = commonTimeObj;
			} else {
				Map<String, String> commonTimeMap = (Map<String, String>) commonTimeObj;
				timeObject = commonTimeMap.get("intervalTime");
			}
		}
		if (timeObject instanceof String) {
			timeStr = (String) timeObject;
		} else {
			Map<String, String> commonTimeMap = (Map<String, String>) timeObject;
			timeStr = commonTimeMap.get("intervalTime");
		}
		return Integer.parseInt(timeStr);
	}

	/**
	 * 执行后续拦截器
	 * 
	 * @throws BaseException
	 */
	protected void execLogic(IContext context) throws BaseException {
		// Delegates to the injected blogicInterceptor, which must be set before this is called.
		blogicInterceptor.preHandle(context);
	}

	/**
	 * 将SessionId存入安全缓存
	 * 
	 * @param clContext
	 * @param eCIFID
	 * @param sessionId
	 */
	protected void saveSessionByECIFID(ClogicContext clContext, String eCIFID, String sessionId) {
		// The sessionId is stored under eCIFID in the cache named cacheName, with timeOut passed
		// as its lifetime. getSessionIdByECIFID reads it back from the same cache.
		cacheHandler.put(cacheName, eCIFID, sessionId, timeOut);
	}

	/**
	 * 从安全缓存中根据ECIFID获取SessionId
	 * 
	 * @param eCIFID
	 * @return sessionId
	 */
	protected String getSessionIdByECIFID(String eCIFID) {
		return (String) cacheHandler.get(cacheName, eCIFID);
	}

	public CacheHandler getCacheHandler() {
		return cacheHandler;
	}

	public void setCacheHandler(CacheHandler cacheHandler) {
		this.cacheHandler = cacheHandler;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public String getExceLogicId() {
		return exceLogicId;
	}

	public void setExceLogicId(String exceLogicId) {
		this.exceLogicId = exceLogicId;
	}

	public BlogicInterceptor getBlogicInterceptor() {
		return blogicInterceptor;
	}

	public void setBlogicInterceptor(BlogicInterceptor blogicInterceptor) {
		this.blogicInterceptor = blogicInterceptor;
	}

	public Map getCheckRepeatAccessMap() {
		return checkRepeatAccessMap;
	}

	/**
	 * Replaces the default empty map. With an empty map, checkIsOpen is false for every code, so
	 * no duplicate checks run.
	 */
	public void setCheckRepeatAccessMap(Map checkRepeatAccessMap) {
		this.checkRepeatAccessMap = checkRepeatAccessMap;
	}

	public SystemConf getSystemConf() {
		return systemConf;
	}

	public void setSystemConf(SystemConf systemConf) {
		this.systemConf = systemConf;
	}

}
