/*
 * Left-pads the value of the field named by "numberField" with zeros to three characters and
 * writes it back. It rejects empty values and values longer than three characters. Digits are not
 * checked.
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

/**
 * @Description:整数格式化，不足三位时左补0，超过三位时报错
 * 
 */
public class NumberFormatAction extends AbstractAction {

	/**
	 *  String numberField:数字域
	 */
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		
		DataMap dataMap = (DataMap) context.getDataMap();
		
		//数字
		String numberField= confMap.getElementValue("numberField");
		String accountNum=dataMap.getElementValue(numberField);
		
		// A missing field or an empty string is rejected.
		if(accountNum==null||accountNum.length()==0){
			throw new ActionException("数字位null");
		}
		
		// Examples: "7" becomes "007", "42" becomes "042", and "123" passes through unchanged
		// because no branch matches length 3.
		if(accountNum.length()==1){
			accountNum="00"+ accountNum;
		}else if(accountNum.length()==2){
			accountNum="0"+ accountNum;
		}else if(accountNum.length()>3){
			throw new ActionException("数字长度超过3位");
		}
		
		// The padded value replaces the original in the same field.
		dataMap.setElementValue(numberField, accountNum);
		
		
	return 0;
	}
	
}
