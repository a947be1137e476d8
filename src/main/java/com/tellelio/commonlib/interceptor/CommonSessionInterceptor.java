/*
 * Provides session helpers and a duplicate-submission guard for transactions. checkSession keeps
 * one TransInfo per transaction code in the session attribute "transMap". It rejects a repeated
 * transId, an identical transaction that is still running, or one resubmitted too soon, and then
 * stamps a new start time. updateTransInfo stamps the end time. Both act only when checkIsOpen
 * allows it, and all limits come from checkRepeatAccessMap. The class also creates sessions and
 * caches an eCIFID-to-session-id mapping.
 */
package com.tellelio.commonlib.interceptor;

import com.tellelio.cache.handle.CacheHandler;
import com.tellelio.hdyh.bean.TransInfo;
import com.tellelio.core.base.SystemConf;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.InterceptorException;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.web.interceptor.BlogicInterceptor;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

public class CommonSessionInterceptor extends IFPInterceptorAdapter {
    /**
     * Fetched from Spring when the object is constructed; setSessionManager can replace it later.
     */
    protected SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
    protected BlogicInterceptor blogicInterceptor;
    protected CacheHandler cacheHandler;
    protected String cacheName = "sessionCache";
    /**
     * Evaluates to 180,000,000 and is passed as the expiry when saveSessionByECIFID writes to the
     * cache.
     */
    private long timeOut = 3 * 60 * 1000 * 1000;
    protected final static String ECIFID = "eCIFID";
    protected final static String LOGINNAME = "LOGINNAME";

    protected final static String SESSION_INFO = "UserInfo";
    protected final static String PASSWORD_INFO = "PasswordInfo";
    protected String exceLogicId;
    // 系统静态信息配置
    protected SystemConf systemConf;
    /**
     * Repeat-access config: keys are transaction codes, "common" and "switch". A code or common
     * entry is either a plain String, used directly as the time value, or a Map with isOpen,
     * accessTimeOut and intervalTime strings. While the map is empty, checkIsOpen returns false
     * for every code.
     */
    private Map checkRepeatAccessMap = new HashMap();

    protected Session createSession(HttpServletRequest request, HttpServletResponse response, ClogicContext clContext) throws BaseException {
        Session session = sessionManager.createSession(response, request, clContext.getSessionName());
        // The session id is stored under the session name, which is where checkSessionId and
        // updateTransInfo look for it.
        clContext.setValue(clContext.getSessionName(), session.getId());
        return session;
    }

    protected boolean checkSessionId(ClogicContext clContext) {
        // Returns true only when both the session name and the id stored under it have text.
        if (StringUtil.hasText(clContext.getSessionName()) && StringUtil.hasText((String) clContext.getValue(clContext.getSessionName()))) {
            return true;
        } else
            return false;
    }

    /**
     * 校验当前交易的合法性
     *
     * @param session
     * @param clContext
     * @throws InterceptorException
     */
    protected void checkSession(Session session, ClogicContext clContext) throws InterceptorException {
        if(this.checkIsOpen(clContext.getTransCode())){
            Map<String, TransInfo> transMap = (Map<String, TransInfo>) session.getAttribute("transMap");
            // The first guarded transaction in a session creates the map with a single record and
            // skips every check.
            if (transMap == null) {
                transMap = new HashMap<String, TransInfo>();
                TransInfo transInfo = new TransInfo(clContext.getTransCode(), (String) clContext.getValue("transId"), System.currentTimeMillis());
                transMap.put(clContext.getTransCode(), transInfo);
            } else {
                // This value is parsed even when no record exists yet for this code, so the config
                // must yield a number for it whenever a transMap exists.
                int accessTime = this.getAccessTimeOut(clContext.getTransCode());
                TransInfo transInfo = transMap.get(clContext.getTransCode());
                if (transInfo != null) {
                    //防重提交校验
                    if (transInfo.getTransId().equals((String) clContext.getValue("transId"))) {
                        throw new InterceptorException("[" + clContext.getTransCode() + "]该交易不允许重复提交！");
                    } else {
                        transInfo.setTransId((String) clContext.getValue("transId"));
                    }
                    //判断当前提交该笔交易时，是否有一样的交易未执行结束
                    if (transInfo.getLastAccessTime() == 0 && (System.currentTimeMillis() - transInfo.getCurrentAccessTime()) < accessTime) {
                        throw new InterceptorException("系统当前存在一笔[" + clContext.getTransCode() + "]未执行结束,不允许重复提交！");
                    }
                    //判断当前提交的交易是否已经执行结束，是否已达到续执行下一笔交易的间隔时间
                    int intervalTime = this.getIntervalTime(clContext.getTransCode());
                    if (transInfo.getLastAccessTime() > 0 && (System.currentTimeMillis() - transInfo.getLastAccessTime()) < intervalTime) {
                        // The interval is shown in seconds, so an intervalTime of 5000 prints 5.
                        throw new InterceptorException("[" + clContext.getTransCode() + "]该交易(" + (intervalTime / 1000) + ")秒内不允许重复提交！");
                    }
                    //当前提交时间判断，递增当前前提交时间，清空上次提交时间
                    transInfo.setTransId((String) clContext.getValue("transId"));
                    transInfo.setCurrentAccessTime(System.currentTimeMillis());
                    // Resetting the end time to 0 marks this submission as in progress for the
                    // next check.
                    transInfo.setLastAccessTime(0);
                } else {
                    transInfo = new TransInfo(clContext.getTransCode(), (String) clContext.getValue("transId"), System.currentTimeMillis());
                }
                transMap.put(clContext.getTransCode(), transInfo);
            }
            // The map is set back on the session and then passed to updateSession, so the next
            // request reads the updated records.
            session.setAttribute("transMap", transMap);
            sessionManager.updateSession(session);
        }
    }

    /**
     * 记录交易执行结束时间
     *
     * @param clContext
     */
    protected void updateTransInfo(ClogicContext clContext) {
        if(this.checkIsOpen(clContext.getTransCode())){
            // Expects checkSession to have stored a record for this code in the same session;
            // otherwise transMap or transInfo is null here.
            String cSessionId = (String) clContext.getValue(clContext.getSessionName());
            Session session = sessionManager.getSession(clContext.getSessionName(), cSessionId);
            Map<String, TransInfo> transMap = (Map<String, TransInfo>) session.getAttribute("transMap");
            TransInfo transInfo = transMap.get(clContext.getTransCode());
            // A nonzero end time marks the run finished and starts the intervalTime wait.
            transInfo.setLastAccessTime(System.currentTimeMillis());
            transMap.put(clContext.getTransCode(), transInfo);
            session.setAttribute("transMap", transMap);
            sessionManager.updateSession(session);
        }
    }

    /**
     * 是否启用校验
     *
     * @param tranCode
     * @return false-关闭  true-开启
     */
    private boolean checkIsOpen(String tranCode) {
        // Only codes that have their own entry, or are covered by a "common" entry, are guarded at
        // all.
        if (this.checkRepeatAccessMap.containsKey(tranCode) || this.checkRepeatAccessMap.containsKey("common")) {
            String switchSign = (String) this.checkRepeatAccessMap.get("switch");
            // Setting "switch" to "off" turns the guard off for every code.
            if (null != switchSign && "off".equals(switchSign)) {
                return false;
            } else {
                String isOpen = "";
                Object configureObj = this.checkRepeatAccessMap.get(tranCode);
                if (null != configureObj && configureObj instanceof Map) {
                    Map<String, String> configureMap = (Map<String, String>) configureObj;
                    isOpen = configureMap.get("isOpen");
                }
                // The common isOpen is consulted only when the code's own isOpen is blank or
                // missing.
                configureObj = this.checkRepeatAccessMap.get("common");
                if (!StringUtils.hasText(isOpen) && null != configureObj && configureObj instanceof Map) {
                    Map<String, String> configureMap = (Map<String, String>) configureObj;
                    isOpen = configureMap.get("isOpen");
                }
                // Only the exact text "false" disables the guard. For example, a code map with an
                // empty isOpen plus a common map with isOpen "false" returns false, while a
                // missing isOpen everywhere returns true.
                if (StringUtils.hasText(isOpen) && "false".equals(isOpen)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取session校验超时时间
     *
     * @param tranCode
     * @return
     */
    private int getAccessTimeOut(String tranCode) {
        // The lookup uses the code's entry first and falls back to "common" only when the code has
        // no entry. A code entry that is a Map without accessTimeOut yields null, and parseInt
        // then throws NumberFormatException. For example, {"T01": "5000"} gives 5000 as both the
        // timeout and the interval.
        Object timeObject = this.checkRepeatAccessMap.get(tranCode);
        String timeStr = "";
        if (null == timeObject) {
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
     * 获取同一笔交易重复提交时间间隔
     *
     * @param tranCode
     * @return
     */
    private int getIntervalTime(String tranCode) {
        // Same lookup as getAccessTimeOut, but it reads the intervalTime key.
        Object timeObject = this.checkRepeatAccessMap.get(tranCode);
        String timeStr = "";
        if (null == timeObject) {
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

    protected void execLogic(IContext context) throws BaseException {
        // Delegates to the injected blogicInterceptor, which must be set before this is called.
        blogicInterceptor.preHandle(context);
    }

    protected void saveSessionByECIFID(ClogicContext clContext, String eCIFID, String sessionId) {
        // Maps the eCIFID to the session id in the named cache, with timeOut as the expiry.
        this.cacheHandler.put(this.cacheName, eCIFID, sessionId, this.timeOut);
    }

    protected String getSessionIdByECIFID(String eCIFID) {
        return (String) this.cacheHandler.get(this.cacheName, eCIFID);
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
