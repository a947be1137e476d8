/*
 * Serves as a base for interceptors that skip a configured set of URL patterns. setExcludeUrl
 * splits a delimited string into patterns. isExclude strips the context path from the request URI,
 * stores the result in the context under a prefixed key and tests it against each pattern
 * converted to a regex. preHandle and postHandle return early on a match instead of calling the
 * parent. Helpers fetch the current session, client IP and validation code through the Spring-held
 * session manager.
 */
package com.tellelio.commonlib.interceptor;

import com.tellelio.hdyh.bean.ValidateCode;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.session.IFPSession;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * 可以排除拦截url的拦截器抽象类
 * 需要定义拦截器的类继承此类，然后在配置文件中注入转发URL regex
 * e.g <property name="excludeUrl" value="/**\/registsession.do|/**\/usr.do|/*\/abc.do"></property>
 *
 */
public abstract class ExcludeUrlInterceptor extends IFPInterceptorAdapter {

    /**
     * 拦截器私有参数前缀标识
     */
    public static final String INTERCEPTOR_PREFIX = "interceptor_";

    /**
     * 不经过本拦截器的URL
     */
    private List<String> excludeUrl = new ArrayList<String>();

    /**
     * 设定不经过本拦截器的URL，以字符",", "|", ";"分隔
     *
     * @param excludeUrl
     */
    public void setExcludeUrl(String excludeUrl) {
        // Blank input leaves the list unchanged, and each call appends, so repeated calls add up.
        // An input such as "a,,b" adds an empty pattern, which matches only an empty path.
        if (StringUtils.isBlank(excludeUrl)) return;
        String[] urls = excludeUrl.split("\\,|\\||;");
        for (String url : urls) {
            this.excludeUrl.add(url);
        }
    }

    /**
     * 验证类型是否需要排除
     *
     * @param url "/**\/index.do"
     * @return 匹配任一排除URL时为true
     */
    protected boolean isExclude(String url) {
        boolean match = false;
        for (String excludeUrl: this.excludeUrl){
            // 因为可能有多个需要排除的url，所以每次循环match=...是不合适的
            match = Pattern.matches(excludeUrl.replaceAll("\\*\\*/", "(*/)+").replaceAll("\\*", ".*"), url);
            // 只要有一个匹配到了，直接返回true，不用继续循环
            if (match) {
                return true;
            }
        }
        return match;
    }

    /**
     * 是否排除拦截
     *
     * @param request   http request
     * @param clContext
     * @return
     */
    protected boolean isExclude(HttpServletRequest request, ClogicContext... clContext) {
        String requestURI = request.getRequestURI();
        Trace.log("INTERCEPTOR", 0,"request uri ==> {}", new Object[]{requestURI});
        String contextPath = request.getContextPath();
        Trace.log("INTERCEPTOR", 0,"contextPath ==> {}", new Object[]{contextPath});
        // For example, "/app/x/usr.do" with context path "/app" is compared as "/x/usr.do".
        requestURI = requestURI.substring(contextPath.length());
        Trace.log("INTERCEPTOR", 0,"compare url ==> {}", new Object[]{requestURI});
        // The context argument is optional; only the first one given receives the stored URI.
        if (null != clContext && clContext.length > 0) {
            clContext[0].setValue(INTERCEPTOR_PREFIX + "requestURI", requestURI);
        }
        return isExclude(requestURI);
    }

    /**
     * 获取拦截器参数中的请求URI，需要代码中先调用isExclude(HttpServletRequest request, ClogicContext... clContext)方法
     *
     * @param clContext
     * @return
     */
    protected String getRequestURI(ClogicContext clContext) {
        return (String) clContext.getValue(INTERCEPTOR_PREFIX + "requestURI");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object context) throws Exception {
        // Passing the context here stores the URI before getRequestURI reads it for the log line.
        if (isExclude(request, (ClogicContext) context)) {
            Trace.log("INTERCEPTOR", 0,"{} does not need to intercept by preHandle.", new Object[]{getRequestURI((ClogicContext) context)});
            return true;
        }
        return super.preHandle(request, response, context);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object context,
                           ModelAndView mav) throws Exception {
        // No context is passed, so the URI in the log is the one stored during preHandle.
        if (isExclude(request)) {
            Trace.log("INTERCEPTOR", 0,"{} does not need to intercept by postHandle.", new Object[]{getRequestURI((ClogicContext) context)});
            return;
        }
        super.postHandle(request, response, context, mav);
    }

    protected final static String getIpAddress(ClogicContext clContext) {
        SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
        // The session id is read from the context under the session name; toString requires that
        // value to be present.
        IFPSession session = (IFPSession) sessionManager.getSession(clContext.getSessionName(),
                clContext.getValue(clContext.getSessionName()).toString());
        return (String) session.getAttribute("CLIENT_IP");
    }

    protected Session getSession(ClogicContext clContext) throws BaseException {
        SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
        return (IFPSession) sessionManager.getSession(clContext.getSessionName(), clContext.getValue(clContext.getSessionName()).toString());
    }

    protected ValidateCode getValidateCode(ClogicContext clContext) throws BaseException {
        SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
        // Reads the "ValidateCode" session info that TransValidateCodeImgInterceptor saves.
        return (ValidateCode) sessionManager.getSessionInfo(clContext.getSessionName(), "ValidateCode", clContext.getValue(clContext.getSessionName()).toString(), null);
    }
}
