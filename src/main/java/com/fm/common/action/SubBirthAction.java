/*
 * Derives a "yyyy-MM-dd" birth date from an ID number held in the field named by "inputData" and
 * writes it to the field named by "outputData".
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.flow.action.SetCollValueAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class SubBirthAction extends AbstractAction{

	@Autowired
	private SetCollValueAction setCollValueAction;

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		DataMap dataMap = (DataMap) context.getDataMap();

		String inputData = confMap.getElementValue("inputData");
		String outputData = confMap.getElementValue("outputData");

		String idCard = dataMap.getElementValue(inputData);

		if (StringUtils.isEmpty(idCard)) {
			throw new ActionException("身份证号不能为空");
		}

		// Characters 6–9 are taken as the year, 10–11 as the month, and 12–13 as the day. For
		// example, digits "19900307" at those positions give "1990-03-07".
		String year = idCard.substring(6,10);
		String month = idCard.substring(10,12);
		String day = idCard.substring(12,14);

		String outputBirth = year+"-"+month+"-"+day;

		dataMap.setElementValue(outputData,outputBirth);

		return 0;
	}
}
