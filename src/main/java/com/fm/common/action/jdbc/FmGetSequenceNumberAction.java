/*
 * Generates an id with the injected fmSequence IdGenerator and writes it as decimal text into the
 * data map element named by outputField. Any failure is wrapped in a BaseException with a fixed
 * message. Returns 0.
 */
package com.fm.common.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.GetSequenceNumberAction;

import io.fmbank.util.IdGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 通过IdGenerator获取序列号
 * 
 */
public class FmGetSequenceNumberAction extends GetSequenceNumberAction {
	
	@Autowired
	@Qualifier("fmSequence")
	private IdGenerator idGenerator;

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {

		DataMap dataMap = (DataMap) context.getDataMap();
		// The dataSource value is read but not used, because the id comes from the generator
		// rather than from a database.
		confMap.getElementValue("dataSource");
		try {
			String outputField = confMap.getElementValue("outputField");
			String id = createID().toString();
			dataMap.setElementValue(outputField, id);
		} catch (Exception e) {

			// 抛出系统错误
			throw new BaseException("获取序列号失败!", e);
			
		} 
		return 0;
	}
	
	private  Long createID() {
		return idGenerator.nextId();
	}

}
