/*
 * Sends a JSON request string to an HTTP address picked by transaction code and returns the reply
 * as text. The address is the base url, a per-code override from urlMap, or a built one; the
 * parsed fields then go out through FaceTest as either a GET query or a POST body.
 */
package com.tellelio.ksyh.connector;

import com.alibaba.fastjson.JSON;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.connector.HttpConnector;
import com.tellelio.ksyh.FaceTest;

import java.util.Map;

public class FrConnector<T extends Map> extends HttpConnector<T> {
	private Map<String, String> urlMap; // 交易码对应的url映射关系

	@Override
	public String sendAndReceive(Object message, T headMap) throws Exception {
		String tranCode = StringUtil.getValue(headMap.get("transCode")); // 取交易码
		String dpUrl = url;
		if (urlMap != null && StringUtil.hasText(getUrlMap().get(tranCode))) {
			dpUrl = String.valueOf(getUrlMap().get(tranCode)); // 交易码对应的地址
		}
		if (!isFullUrl()) {
			dpUrl = url + tranCode + getUriSuffix();
		}
		String msg = (String) message;
		// The message must be a JSON object string, or the cast to Map fails.
		Map params = (Map) JSON.parse(msg);
		String api_key = "YOUR_API_KEY";
		String api_secret = "YOUR_API_SECRET";
		
		String response = "";
		// Only this code uses GET, sending biz_id and the key pair in the query string.
		if ("lite_getResult".equals(tranCode)) {
			String biz_id = (String) params.get("biz_id");
			dpUrl = dpUrl + "?api_key=" + api_key + "&api_secret=" + api_secret + "&biz_id=" + biz_id;
			response = FaceTest.doGet(dpUrl);
		}else{
			response = FaceTest.doPost(dpUrl, "", params);
		}

		return response;
	}

	public Map<String, String> getUrlMap() {
		return urlMap;
	}

	public void setUrlMap(Map<String, String> urlMap) {
		this.urlMap = urlMap;
	}

}
