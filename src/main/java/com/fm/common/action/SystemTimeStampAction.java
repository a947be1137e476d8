/*
 * Writes the current time, in milliseconds since the Unix epoch, as a decimal string into the
 * field named by "fieldName".
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;

import org.springframework.util.StringUtils;

public class SystemTimeStampAction extends AbstractAction{

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		
		DataMap dataMap = (DataMap)context.getDataMap();
		
		try {
			
			String fieldName = confMap.getElementValue("fieldName");
			
			if(!StringUtils.hasText(fieldName)){
				// This exception is thrown inside the try, so the catch below logs it. A blank
				// field name therefore does not fail the step.
				throw new ActionException("数据字段为null");
			}
			
			dataMap.put(fieldName, String.valueOf(System.currentTimeMillis()));
			
		} catch (Exception e) {
			Trace.log("ACTION", 3, "SystemTimeStampAction error!", e);
		}
		
		// Always returns 0, whether or not the timestamp was written.
		return 0;
	}

	
	
}
