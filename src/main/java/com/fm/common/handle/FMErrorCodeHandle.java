/*
 * Turns internal error codes into the code and message shown to callers, and can mail an alert
 * when a request fails. fillErrorCodeAndMsg drives it: it looks up the code in the error code
 * factory, fills the message template's placeholders first from the caller's "||"-separated
 * message and then from the request data map, and writes errorCode and errorMsg into the target
 * map. When mailing is on and the code is not filtered, the alert is built from the request's
 * header and its other fields and sent on a thread pool, so the caller does not wait. The factory
 * must be set and init called before lookups.
 */
package com.fm.common.handle;

import com.fm.common.thread.SendEmailThread;
import com.tellelio.core.base.SystemConf;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.data.ErrorElement;
import com.tellelio.core.errorcode.ErrorCodeFactory;
import com.tellelio.core.handle.ErrorCodeHandle;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class FMErrorCodeHandle extends ErrorCodeHandle {
	/**
	 * Placeholders are letters, digits, underscores and dots inside braces; text such as "{a-b}"
	 * does not match and is left as it is.
	 */
	private Pattern pattern = Pattern.compile("\\{[A-Za-z0-9_.]+\\}");

	private ErrorCodeFactory errorCodeFactory;
	
	@Autowired
	private SystemConf systemConf;

	/**
	 * The mail settings are injected from configuration, which replaces these initial values.
	 */
	@Value("${IF_ERROR_SEND_MAIL}")
	private boolean ifSendMail = false;
	@Value("${SEND_MAIL_BL}")
	private String sendMailBl="common.sendMail";
	@Value("${ERROR_MAIL_ADDRESSEE}")
	private String mail_addressee="";
	@Value("${PASS_ERROR_CODE}")
	private String pass_errorcode="";
	@Value("${PASS_MVC_ACTION}")
	private String pass_mvc_action="";
	
	@Autowired
	private ThreadPoolTaskExecutor threadPool;
	/**
	 * 默认错误码
	 */
	private String defaultErrorCode = "000000";
	/**
	 * 默认错误消息
	 */
	private String defaultErrorMsg = "交易成功";

	/**
	 * 是否使用错误码匹配默认消息
	 */
	private boolean useDefaultMsg = true;

	/**
	 * Call after setErrorCodeFactory; the factory is never created here.
	 */
	public void init() {
		errorCodeFactory.init();
	}

	public void fillErrorCodeAndMsg(String errorCode, String errorMsg, Map<String, Object> dataMap,
			Map<String, Object> targetMap) {
		String showErrorCode = errorCode;
		String showErrorMsg = "";
		// 根据错误码（业务）获取真实的错误码和错误信息
		ErrorElement errorElement = errorCodeFactory.getErrorElement(errorCode, errorMsg);
		// With no entry for the code, the incoming code is shown and the factory message is empty.
		if (null != errorElement) {
			showErrorCode = errorElement.getShowErrorCode();
			showErrorMsg = errorElement.getErrorMsg();
		}
		// 根据errorMsg 替换 showErrorMsg中特定的变量
		errorMsg = changeErrorMsg(errorMsg, showErrorMsg);
		// 是否使用默认错误码消息
		if (useDefaultMsg) {
			if (StringUtil.hasText(errorMsg))
				showErrorMsg = errorMsg;
		} else {
			if (!StringUtil.hasText(showErrorMsg))
				showErrorMsg = errorMsg;
		}
		// An empty resolved code falls back to defaultErrorCode, and an empty message, after map
		// placeholders are filled, falls back to defaultErrorMsg.
		targetMap.put("errorCode", !StringUtil.hasText(showErrorCode) ? defaultErrorCode : showErrorCode);

		showErrorMsg = changeErrorMsg(showErrorMsg, dataMap);
		targetMap.put("errorMsg", !StringUtil.hasText(showErrorMsg) ? defaultErrorMsg : showErrorMsg);
		// 发送邮件
		try {
			// Because the test is whether "0" ends with the code, and an empty code is already
			// excluded, only the code "0" counts as success; every other code can send a mail.
			if(ifSendMail && StringUtil.hasText(showErrorCode) 
					&& !"0".endsWith(showErrorCode)) {
				sendMail(dataMap,showErrorCode,showErrorMsg);
			}
		} catch (Exception e) {
			Trace.log("MVC",3,"发送邮件异常:",e);
		}
	}

	/**
	 * 发送邮件
	 * 
	 * @param dataMap
	 * @param showErrorCode
	 * @param showErrorMsg
	 */
	@SuppressWarnings("unchecked")
	private void sendMail(Map<String, Object> dataMap, String showErrorCode, 
			String showErrorMsg) {
		// Any failure while building the alert, including a request with no header map, is logged
		// and the mail is skipped.
		try {
			//1.判断是否过滤指定错误码发邮件
			if(StringUtil.hasText(pass_errorcode) 
					&& pass_errorcode.contains(showErrorCode)) {
				Trace.log("MVC",1,"过滤请求失败的错误码[{}]，不发送邮件",new Object[]{showErrorCode});
				return;
			}
			Trace.log("MVC",1,"请求失败后发送邮件！"); 
					BlogicContext context = new BlogicContext();
					//2.获取请求块，请求参数
					Map<String,String> head = (Map<String, String>)dataMap.get("header");
					// The copy drops header and body, so the mail lists only the request's
					// top-level fields.
					Map<String,Object> req = new HashMap<String, Object>();
					req.putAll(dataMap);
					if(req.containsKey("header"))
						req.remove("header");
					if(req.containsKey("body"))
						req.remove("body");
					DataMap body = new DataMap();
					//3.获取APICODE，发送邮件参数
					String apiCode = null==head.get("transCode")?"":String.valueOf(head.get("transCode"));
					if(StringUtil.hasText(pass_mvc_action) 
							&& pass_mvc_action.contains(apiCode)) {
						Trace.log("MVC",1,"过滤请求API[{}]，不发送邮件",new Object[]{apiCode}); 
						return;
					}
					String subject=systemConf.getStringConfByKey("appCode","")+"["+apiCode+"]请求失败！";
					StringBuffer text = new StringBuffer(apiCode+"请求失败！");
					text.append("\n");
					text.append("错误码：").append(showErrorCode);
					text.append("\n");
					text.append("错误原因：").append(showErrorMsg);
					text.append("\n");
					text.append("请求参数：").append(req);
					//4.请求发送邮件，异步
					SendEmailThread sendEmailThread = new SendEmailThread(mail_addressee, subject, text.toString());
					// Sending runs on the pool, so a slow or failing mail never delays the
					// response.
					threadPool.execute(sendEmailThread);
		} catch (Exception e) {
			Trace.log("MVC",3,"发送邮件异常:",e);
		}
	}

	/**
	 * 将{变量}信息，用errorMsg中的变量赋值
	 * 
	 * @param errorMsg
	 * @param showErrorMsg
	 * @return
	 */
	public String changeErrorMsg(String errorMsg, String showErrorMsg) {
		// Placeholders are filled in order from the ||-separated parts of errorMsg. For example,
		// "{a} of {b}" with "x||y" gives "x of y". Placeholders beyond the supplied parts become
		// empty. A null errorMsg is returned as it is, leaving the placeholders to the map fields.
		if (errorMsg != null && showErrorMsg.indexOf("{") > -1) {
			// 把{argName}依次替换为errorMsg中以||分隔的值，然后输出
			StringBuffer errorMsgBuf = new StringBuffer();
			// c_idx marks where the text after the previous placeholder starts.
			Matcher matcher = pattern.matcher(showErrorMsg);
			int c_idx = 0;
			String[] errors = errorMsg.split("\\|\\|");
			int index = 0;
			while (matcher.find()) {
				int s_idx = matcher.start(0);
				int e_idx = matcher.end(0);
				String value = "";
				if (errors.length > index) {
					value = errors[index];
					index++;
				}
				errorMsgBuf.append(showErrorMsg.substring(c_idx, s_idx)).append(null == value ? "" : value.toString());
				c_idx = e_idx;
			}
			// 尾部拼接
			if (c_idx < showErrorMsg.length()) {
				errorMsgBuf.append(showErrorMsg.substring(c_idx));
			}
			return errorMsgBuf.toString();
		}
		return errorMsg;
	}

	/**
	 * 替换报文中的变量信息
	 * 
	 * @param errorMsg
	 * @param dataMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String changeErrorMsg(String errorMsg, Map<String, Object> dataMap) {
		if (StringUtil.hasText(errorMsg)) {
			if (errorMsg.indexOf("{") < 0)
				return errorMsg;
			StringBuffer errorMsgBuf = new StringBuffer();
			Matcher matcher = pattern.matcher(errorMsg);
			int c_idx = 0;
			while (matcher.find()) {
				int s_idx = matcher.start(0);
				int e_idx = matcher.end(0);
				String key = errorMsg.substring(s_idx + 1, e_idx - 1);
				Object value = null;
				int idx = key.indexOf(".");
				if (idx < 0) {
					value = dataMap.get(key);
				} else if (idx == 4) {
					if (key.toLowerCase().startsWith("head.")) {
						value = ((Map<String, Object>) dataMap.get("header")).get(key.substring(idx + 1));
					} else if (key.toLowerCase().startsWith("body.")) {
						value = ((Map<String, Object>) dataMap.get("body")).get(key.substring(idx + 1));
					}
				}
				errorMsgBuf.append(errorMsg.substring(c_idx, s_idx)).append(null == value ? "" : value.toString());
				c_idx = e_idx;
			}
			// 尾部拼接
			if (c_idx < errorMsg.length()) {
				errorMsgBuf.append(errorMsg.substring(c_idx));
			}
			return errorMsgBuf.toString();
		} else {
			return "";
		}
	}

	/**
	 * A failed lookup is logged and gives an empty message.
	 */
	public String getErrorMsg(String errorCode) {
		try {
			return errorCodeFactory.getErrorMsg(errorCode);
		} catch (Exception e) {
			Trace.log("CORE",2,"getErrorMsg Error:{}",e);
			return "";
		}
	}

	/**
	 * A failed lookup is logged and gives back the code it was passed.
	 */
	public String getShowErrorCode(String errorCode) {
		try {
			return errorCodeFactory.getShowErrorCode(errorCode);
		} catch (Exception e) {
			Trace.log("CORE",2,"getErrorMsg Error:{}",e);
			return errorCode;
		}
	}

	public ErrorCodeFactory getErrorCodeFactory() {
		return errorCodeFactory;
	}

	public void setErrorCodeFactory(ErrorCodeFactory errorCodeFactory) {
		this.errorCodeFactory = errorCodeFactory;
	}

	public boolean isUseDefaultMsg() {
		return useDefaultMsg;
	}

	public void setUseDefaultMsg(boolean useDefaultMsg) {
		this.useDefaultMsg = useDefaultMsg;
	}

	public String getDefaultErrorCode() {
		return defaultErrorCode;
	}

	public void setDefaultErrorCode(String defaultErrorCode) {
		this.defaultErrorCode = defaultErrorCode;
	}

	public String getDefaultErrorMsg() {
		return defaultErrorMsg;
	}

	public void setDefaultErrorMsg(String defaultErrorMsg) {
		this.defaultErrorMsg = defaultErrorMsg;
	}

}
