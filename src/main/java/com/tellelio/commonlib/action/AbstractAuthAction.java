/*
 * Base for approval actions that validate request fields, run configured services and fill SQL
 * templates. execService decides once per logic id whether the Spring bean is a BusinessLogic run
 * through blFlowHandle or a service handed to dubboFlowAction. It caches that choice and any
 * _initParams bean in serviceMap, and copies the init parameters into the context's DataMap before
 * each call. getTransConf reads per-transaction settings from the injected maps, handleTransSql
 * fills #name placeholders, and setStatus derives a status from a route string.
 */
package com.tellelio.commonlib.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.flow.action.IAction;
import com.tellelio.core.flow.logic.BusinessLogic;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * 抽象机构审批类
 */
public abstract class AbstractAuthAction extends AbstractAction {
	/**
	 * This and dubboFlowAction below are fetched from Spring once per instance, when it is
	 * constructed.
	 */
	private FlowHandle blFlowHandle = (FlowHandle) SpringContextsUtil
			.getBean("blFlowHandle");
	protected static final String CREATE_AUTH = "createAuthLogicId";
	protected static final String HANDLE_AUTH = "handleAuthLogicId";
	protected static final String FLOWLOGSQL_INSERT = "insertFlowLogSql";
	protected static final String FLOWLOGSQL_UPDATE = "updateFlowLogSql";
	protected static final String FLOWLOGSQL_SELECT = "selectFlowLogInfoSql";
	protected static final String FLOWLOG_SERVICE_EXEC = "exec";//获取流水日志
	protected static final String FLOWLOG_SERVICE_SELECT = "select";//获取流水日志
	protected static final String AFTER_SERVICE = "afterService";
	protected static final String FRONT_SERVICE = "frontService";
	protected static final String TRANS_SERVICE = "serviceId";
	protected static final String TRANS_REJECT_SERVICE = "reject_serviceId";
	protected static final String TRANS_RETURN_SERVICE = "return_serviceId";
	protected static final String TRANS_SERVICE_TYPE = "serviceType";
	protected static final String TRANS_SERVICE_TYPE_BL = "bl";
	protected static final String TRANS_SERVICE_TYPE_DUBBO = "dubbo";
	protected static final String SERVICENAME = "serviceName";
	protected static final String INIT_PARAMS = "initParams";
	protected static final String AUTH_STATUS = "authStatus";
	protected static final String INITPARAMS_SUFFIX="_initParams";
	protected static final int VALUE_STRING=1;
	protected static final int VALUE_DATAFIELD=2;
	protected static final String STATUS_00="00";
	protected static final String STATUS_10="10";
	protected static final String STATUS_20="20";
	protected static final String STATUS_30="30";
	protected static final String STATUS_31="31";
	protected static final String STATUS_32="32";
	protected static final String STATUS_33="33";
	protected static final String STATUS_34="34";
	protected static final String STATUS_35="35";
	protected static final String STATUS_36="36";
	protected static final String STATUS_37="37";
	protected static final String STATUS_38="38";
	protected static final String STATUS_40="40";
	protected static final String STATUS_41="41";
	protected static final String STATUS_42="42";
	protected static final String STATUS_43="43";
	protected static final String STATUS_44="44";
	protected static final String STATUS_50="50";
	protected static final String STATUS_51="51";
	protected static final String STATUS_52="52";
	protected static final String STATUS_98="98";
	protected static final String STATUS_99="99";
	/**
	 * Matches a # followed by letters, digits or underscores; the run after # is the DataMap field
	 * name that handleTransSql looks up.
	 */
	private Pattern pattern = Pattern.compile("#[A-Za-z0-9_]+");
	/**
	 * Keyed by transaction code; each value is a map of settings such as serviceName or serviceId,
	 * read by getTransConf.
	 */
	private Map transConfMap;
	private Map logServiceConfMap;
	private Map authServiceConfMap;
	/**
	 * Per-instance cache filled by execService: logicId maps to "bl" or "dubbo", and logicId plus
	 * _initParams maps to that id's parameter map when one exists.
	 */
	private Map<String,Object> serviceMap=new HashMap<String, Object>();

	/**
	 * Checks cstNo, eCIFID, userLevel and userName for every type and throws ActionException at
	 * the first one without text. handleAuth also requires authFlowNo and authFlag; createAuth and
	 * any other type add nothing.
	 */
	protected void validation(DataMap dataMap, String type)
			throws ActionException {
		String cstNo = dataMap.getElementValue("cstNo");
		if (!StringUtil.hasText(cstNo)) {
			throw new ActionException("企业客户不能为空！");
		}
		String eCIFID = dataMap.getElementValue("eCIFID");
		if (!StringUtil.hasText(eCIFID)) {
			throw new ActionException("客户编号不能为空！");
		}
		String userLevel = dataMap.getElementValue("userLevel");
		if (!StringUtils.hasText(userLevel)) {
			throw new ActionException("用户级别[userLevel]不能为空！");
		}
		String userName = dataMap.getElementValue("userName");
		if (!StringUtils.hasText(userName)) {
			throw new ActionException("用户名称[userName]不能为空！");
		}
		if (type.equals("createAuth")) {
			
		} else if (type.equals("handleAuth")) {
			String flowNo = dataMap.getElementValue("authFlowNo");
			if (!StringUtil.hasText(flowNo)) {
				throw new ActionException("交易流水号不能为空！");
			}
			String authFlag = dataMap.getElementValue("authFlag");
			if (!StringUtils.hasText(authFlag)) {
				throw new ActionException("授权标志[authFlag]不能为空！");
			}
		}
	}
	
	private final IAction dubboFlowAction=(IAction) SpringContextsUtil.getBean("dubboFlowAction");
	protected void execService(BlogicContext blContext, String logicId)
			throws BaseException {
		// A cached type skips the bean lookups; initParams then comes from the cache and stays
		// null if no parameter bean was found on the first call.
		String serviceType=(String)serviceMap.get(logicId);
		Map<String, String> initParams=(Map<String, String>)serviceMap.get(logicId+INITPARAMS_SUFFIX);
		if(!StringUtil.hasText(serviceType)){
			// Any bean that is not a BusinessLogic is treated as a dubbo service, so one of the
			// two branches below always runs.
			Object bean= SpringContextsUtil.getBean(logicId);
			if(bean instanceof BusinessLogic){
				serviceType=TRANS_SERVICE_TYPE_BL;
			}else{
				serviceType=TRANS_SERVICE_TYPE_DUBBO;
			}
			serviceMap.put(logicId, serviceType);
			// A missing _initParams bean is not an error: a failed lookup is only logged at level
			// 2, and the service runs without init parameters.
			try {
				Object initParamsBean=SpringContextsUtil.getBean(logicId+INITPARAMS_SUFFIX);
				if(initParamsBean!=null){
					initParams=(Map<String,String>)initParamsBean;
					serviceMap.put(logicId+INITPARAMS_SUFFIX, initParamsBean);
				}
			} catch (Exception e) {
				Trace.log("ACTION", 2, "获取服务[{}]的初始化参数配置不存在!", new Object[]{logicId});
			}
		}
		// Parameters are written into the DataMap before the service runs so it can read them; the
		// same fields are overwritten on every call.
		initParams(((DataMap) blContext.getDataMap()),initParams);
		if (TRANS_SERVICE_TYPE_BL.equals(serviceType)) {
			callService(blContext, logicId);
		} else if(TRANS_SERVICE_TYPE_DUBBO.equals(serviceType)){
			callDubboService(blContext, logicId);
		}
	}
	
	private void callService(BlogicContext blContext, String logicId)
			throws BaseException {
		BusinessLogic businessLogic = (BusinessLogic) blFlowHandle
				.getLogic(logicId);
		// The logic path is saved and put back after execute, so the caller sees the same path
		// whatever the service leaves set.
		String logicPath=blContext.getLogicPath();
		Trace.log("ACTION", 1, "start execute businessLogic:{}", new Object[]{logicId});
		String result = blFlowHandle.execute(businessLogic, blContext);
		blContext.setLogicPath(logicPath);
		Trace.log("ACTION", 1, "end execute businessLogic:{},result is :{}", new Object[]{logicId, result});
	}
	
	private void callDubboService(BlogicContext blContext,String logicId) throws BaseException{
		try {
			// The logicId entry tells dubboFlowAction which service to call; its int result is
			// only logged.
			DataMap confMap=new DataMap(true);
			confMap.put("logicId", new DataField("logicId", logicId));
			Trace.log("ACTION", 1, "start execute dubbo Service:{}", new Object[]{logicId});
			int result=dubboFlowAction.execute(blContext, confMap);
			Trace.log("ACTION", 1, "end execute dubbo Service:{},result is :{}", new Object[]{logicId, result});
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * For type exec or select, the transaction's serviceName selects an entry in logServiceConfMap
	 * and type is read there. Other types, such as serviceId, are read from the transaction map
	 * itself. An unknown transCode throws ActionException.
	 */
	protected String getTransConf(String transCode, String type)
			throws ActionException {
		Map transMap = (Map) getTransConfMap().get(transCode);
		if (transMap != null) {
			if (FLOWLOG_SERVICE_EXEC.equals(type)||FLOWLOG_SERVICE_SELECT.equals(type)) {
				return (String) ((Map) getLogServiceConfMap().get(
						(String) transMap.get(SERVICENAME))).get(type);
			} else {
				return (String) transMap.get(type);
			}
		} else {
			throw new ActionException("为找到该请求的交易配置！");
		}
	}

	/**
	 * Example: with cstNo set to a'b in the DataMap, "select * from t where cst_no=#cstNo" becomes
	 * "select * from t where cst_no='a''b'".
	 */
	protected String handleTransSql(String sql, BlogicContext blContext) {
		Matcher matcher = pattern.matcher(sql);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// The key is the match without its leading #, e.g. #cstNo gives cstNo.
			String key = sql.substring(matcher.start(0) + 1, matcher.end(0));
			String value = ((DataMap) blContext.getDataMap())
					.getElementValue(key);
			// single quotes are doubled so the value stays inside its SQL literal
			value = value.replaceAll("'", "''");
			value = value.replaceAll("\\\"", "\"");
			// each placeholder is replaced where it stands, so no value is scanned for placeholders
			matcher.appendReplacement(result, Matcher.quoteReplacement("'" + value + "'"));
		}
		// Copies the text after the last placeholder, or the whole sql when there is none.
		matcher.appendTail(result);
		return new String(result);
	}

	/**
	 * VALUE_STRING stores value as given. VALUE_DATAFIELD treats value as another field's name and
	 * copies that field's current value. Any other type leaves the map unchanged.
	 */
	protected void dataMapPutValue(DataMap dataMap, String fieldName,
			String value, int type) {
		if (type == VALUE_STRING) {
			dataMap.put(fieldName, new DataField(fieldName, value));
		} else if (type == VALUE_DATAFIELD) {
			dataMap.put(fieldName, new DataField(fieldName, dataMap
					.getElementValue(value)));
		}

	}

	/**
	 * Each character of authRoute is one route position. The first one that is not 0, at index i,
	 * sets status to "3" plus i+1, e.g. "0010" gives 33. A route of only zeros gives 00.
	 */
	protected void setStatus(BlogicContext blContext, String authRoute) {
		String[] authRoutes = authRoute.split("");
		for (int i = 0; i < authRoutes.length; i++) {
			if (!"0".equals(authRoutes[i])) {
				dataMapPutValue(((DataMap) blContext.getDataMap()), "status", "3"
						+ (i + 1), VALUE_STRING);
				return;
			}
		}
		dataMapPutValue(((DataMap) blContext.getDataMap()), "status", STATUS_00, VALUE_STRING);
	}
	
	/**
	 * A value starting with # copies the named DataMap field, e.g. entry acctNo=#cstNo sets acctNo
	 * to the current cstNo value. Other values, including null or empty ones, are stored as given.
	 */
	private void initParams(DataMap dataMap,Map<String, String> initParams){
		if(initParams!=null){
			for(Map.Entry<String, String> entry:initParams.entrySet()){
				if(StringUtil.hasText(entry.getValue())&&entry.getValue().startsWith("#")){
					dataMapPutValue(dataMap, entry.getKey(), entry.getValue().substring(1), VALUE_DATAFIELD);
				}else{
					dataMapPutValue(dataMap, entry.getKey(), entry.getValue(), VALUE_STRING);
				}
			}
		}
	}
	
	/**
	 * Returns the authServiceConfMap entry for type, or null when there is none.
	 */
	protected String getAuthConfService(String type){
		return (String)getAuthServiceConfMap().get(type);
	}

	public Map getTransConfMap() {
		return transConfMap;
	}

	public void setTransConfMap(Map transConfMap) {
		this.transConfMap = transConfMap;
	}

	public Map getLogServiceConfMap() {
		return logServiceConfMap;
	}

	public void setLogServiceConfMap(Map logServiceConfMap) {
		this.logServiceConfMap = logServiceConfMap;
	}

	public Map getAuthServiceConfMap() {
		return authServiceConfMap;
	}

	public void setAuthServiceConfMap(Map authServiceConfMap) {
		this.authServiceConfMap = authServiceConfMap;
	}

}
