/*
 * Strips every hyphen from the value of the field named by "inputData" and stores the result in
 * the field named by "outputData". For example, "2020-01-02" becomes "20200102".
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;

/**
 * @Description: 字符替换组件
 * 
 */
public class ReplaceAction extends AbstractAction {

	/**
	 * <p>输入字段:inputData、outputData
	 * 
	 */
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		
		DataMap dataMap = (DataMap)context.getDataMap();
		
		try {
			//输入字符
			String inputData = String.valueOf(confMap.getElementValue("inputData"));
			//输出字符
			String outputData = confMap.getElementValue("outputData");
			// replaceAll takes a regex, but "-" has no special meaning there, so each hyphen is
			// removed literally.
			dataMap.setElementValue(outputData, dataMap.getElementValue(inputData).replaceAll("-", ""));
		} catch (Exception e) {
			
			// Errors are only logged, so the step still returns 0 and the output field is left as
			// it was.
			Trace.log("ACTION", 3, "字符替换组件异常：", e);
		}
			
		
		
		return 0;
	}
	
}
