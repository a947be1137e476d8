/*
 * Sends one message to a CSB gateway through the SDK's HttpCaller and returns the response text.
 * Each call reads its settings from the head map set beforehand: business code, API name, version,
 * method, access and secret keys, and request type, which decides between form parameters and a
 * raw body.
 */
package com.fm.common.gateway.connect;

import com.alibaba.csb.sdk.ContentBody;
import com.alibaba.csb.sdk.HttpCaller;
import com.alibaba.csb.sdk.HttpCallerException;
import com.alibaba.csb.sdk.HttpParameters;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.connector.connect.HttpConnect;
import com.tellelio.gateway.exception.GatewayConnectException;

import java.util.Map;

/**
 * CSB网关HTTP连接类
 * 
 *
 */
public class CsbConnect extends HttpConnect {

	public CsbConnect(){
		
	}
	
	@Override
	public Object sendAndReceive(Object message) throws Exception{
		Trace.log("CONNECT", 1, "send data :{}", new Object[]{ message.toString() });
		String responseStr="";
		String url=this.getUrl();
		try{
			 HttpParameters.Builder builder = new HttpParameters.Builder();
			 
		    // The business code is appended on a local copy, so the configured URL itself stays
		    // unchanged between calls.
		    url = url + "?businessCode=" + (String)getHeadMap().get("csb_businesscode");
    		builder.requestURL(url)
    		    .api((String)getHeadMap().get("csb_api_name"))
    		    .version((String)getHeadMap().get("csb_version"))
    		    .method(getMethod()) //API请求方法
    		    .accessKey((String)getHeadMap().get("csb_ak")) //Access Key
    		    .secretKey((String)getHeadMap().get("csb_sk")); //Secret Key
    		
    		// Request type K expects a string map whose entries become parameters; any other type,
    		// default J, sends message.toString() as the body.
    		if("K".equals(this.getRequestType())){
    			@SuppressWarnings("unchecked")
    			Map<String,String> dataMap=(Map<String,String>) message;
    			for(String key:dataMap.keySet()){
    				builder.putParamsMap(key, dataMap.get(key));
    			}
    		}else{
    			ContentBody cb = new ContentBody(message.toString());
    			builder.contentBody(cb); //业务参数
    		}
            
            responseStr = HttpCaller.invoke(builder.build());
            Trace.log("CONNECT", 1, "receive data :{}", new Object[]{ responseStr.toString() });
		}catch(HttpCallerException e){
			Trace.log("CONNECT", 3, "CSB通讯失败", e);
			throw new GatewayConnectException("connect to csb failed ==> "+url,e);
		}
		return responseStr;
	}
	/**
	 * 优先读取头域中的method，若无则使用父类的method
	 * @return
	 */
	@Override
	public String getMethod(){
		return (StringUtil.hasText((String)getHeadMap().get("method")))?String.valueOf(getHeadMap().get("method")):super.getMethod();
	}
	/**
	 * 获取请求类型
	 * @return
	 */
	private String getRequestType(){
		return (!StringUtil.hasText((String)getHeadMap().get("requestType")))?"J":String.valueOf(getHeadMap().get("requestType"));
	}
}
