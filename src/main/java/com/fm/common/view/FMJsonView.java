/*
 * Renders a controller model as a JSON reply that has a head and a body. render reads the model's
 * header and body maps and copies selected header entries into a new head map under reply names.
 * It then strips the error entries from the body, has the injected JSON processor format the pair,
 * logs the text and writes it to the response in the view's encoding.
 */
package com.fm.common.view;

import com.tellelio.adapter.process.Processor;
import com.tellelio.core.log.Trace;
import com.tellelio.web.servlet.view.IFPAbstractView;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("fmJsonView")
public class FMJsonView extends IFPAbstractView {
	@Autowired
	@Qualifier("JSONProcessor")
	public Processor processor;

	public static void main(String[] args) {
	}

	/**
	 * The overridden render below does not call this hook, so it stays empty.
	 */
	@Override
	protected void renderMergedOutputModel(Map<String, Object> model,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}

	@Override
	public void render(@SuppressWarnings("rawtypes") Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding(this.getEncode());
		response.setContentType("application/json; charset=utf-8");
		Map<String, Object> dataMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, Object> headerMap = (Map<String, Object>) model
				.get("header");
		@SuppressWarnings("unchecked")
		Map<String, Object> bodyMap = (Map<String, Object>) model.get("body");
		Map<String, Object> headMap = new HashMap<String, Object>();
		// errorMsg and errorCode from the header become rsp_msg and rsp_code. A missing header key
		// puts a null value, so the head always carries all six keys.
		headMap.put("rsp_msg", headerMap.get("errorMsg"));
		headMap.put("rsp_code", headerMap.get("errorCode"));
		headMap.put("server_serial_no", headerMap.get("server_serial_no"));
		headMap.put("server_trans_date", headerMap.get("server_trans_date"));
		headMap.put("server_trans_time", headerMap.get("server_trans_time"));
		headMap.put("channel_no", headerMap.get("channel_no"));
		
		// The model's body map is changed in place, so error fields already reported in the head
		// do not appear twice.
		if(bodyMap.containsKey("errorMsg")){
        	bodyMap.remove("errorMsg");
        }
        if(bodyMap.containsKey("errorCode")){
        	bodyMap.remove("errorCode");
        }
        
		dataMap.put("head", headMap);
		dataMap.put("body", bodyMap);
		
		String data = getProcessor().format(dataMap);
		Trace.log("MVC", 1, "return json msg is :" + data);
		response.getOutputStream().write(data.getBytes(this.getEncode()));
	}

	public Processor getProcessor() {
		return processor;
	}

	public void setProcessor(Processor processor) {
		this.processor = processor;
	}
}
