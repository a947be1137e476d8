/*
 * Sends a file download when the model's header errorCode is "000000", and a JSON error reply
 * otherwise. On success the body's filePath names the source location. If the body has a fileList,
 * the listed files go to FileUtils.wirteZip with a ZipOutputStream over the response; otherwise
 * the single fileName is streamed by FileUtils.writeFile. On any other code the header is mapped
 * into a head map and sent with the stripped body as JSON.
 */
package com.fm.common.view;

import com.fm.common.util.FileUtils;
import com.tellelio.adapter.process.Processor;
import com.tellelio.core.log.Trace;
import com.tellelio.web.servlet.view.IFPAbstractView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class FileView extends IFPAbstractView {
	@Autowired
	@Qualifier("JSONProcessor")
	public Processor processor;

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void render(@SuppressWarnings("rawtypes") Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding(getEncode());
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Map<String, Object> headerMap = (Map<String, Object>) model
				.get("header");
		Map<String, Object> bodyMap = (Map<String, Object>) model.get("body");
		// Calling equals on the constant sends a missing errorCode to the JSON branch instead of
		// failing.
		if ("000000".equals(headerMap.get("errorCode"))) {
			response.setContentType("multipart/form-data");
			// String.valueOf turns a missing filePath into the text "null", not a null reference.
			String filePath = String.valueOf(bodyMap.get("filePath"));
			if (bodyMap.containsKey("fileList")) {
				// The zip's download name is the current time in milliseconds plus .zip; no
				// fileName is read in the list case.
				response.setHeader("Content-Disposition", "attachment;fileName="
								+ System.currentTimeMillis() + ".zip");
				List<Map<String, String>> fileList = (List<Map<String, String>>) bodyMap
						.get("fileList");
				FileUtils.wirteZip(
						filePath,
						fileList,
						new ZipOutputStream(response.getOutputStream()));
			} else {
				String fileName = String.valueOf(bodyMap.get("fileName"));
				// Only the part after the last slash goes in the header, e.g. fileName docs/a.pdf
				// is offered as a.pdf, while the full fileName is still passed to writeFile.
				if (fileName.indexOf("/") != -1) {
					response.setHeader("Content-Disposition", "attachment;fileName="
									+ fileName.substring(fileName.lastIndexOf("/") +
											1));
				} else {
					response.setHeader("Content-Disposition",
							"attachment;fileName=" + fileName);
				}

				FileUtils.writeFile(response.getOutputStream(), fileName,
						filePath);
			}
		} else {
			response.setContentType("application/json; charset=utf-8");
			Map<String, Object> headMap = new HashMap<String, Object>();
			headMap.put("rsp_code", headerMap.get("errorCode"));
			headMap.put("rsp_msg", headerMap.get("errorMsg"));
			headMap.put("server_serial_no", headerMap.get("server_serial_no"));
			headMap.put("server_trans_date", headerMap.get("server_trans_date"));
			headMap.put("server_trans_time", headerMap.get("server_trans_time"));
			headMap.put("channel_no", headerMap.get("channel_no"));
			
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
	}

	public Processor getProcessor() {
		return processor;
	}

	public void setProcessor(Processor processor) {
		this.processor = processor;
	}
}
