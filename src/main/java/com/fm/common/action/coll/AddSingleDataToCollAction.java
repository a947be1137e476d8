/*
 * Appends one record to a named list in the context data map and stores the list back under the
 * same name. The configuration gives a list of field names and a matching list of data map element
 * names, both split with the inherited field separator. Each field is filled with the value of its
 * paired element, and the list is replaced by a fresh one when it is missing or empty. Returns 0.
 */
package com.fm.common.action.coll;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import org.springframework.util.StringUtils;

public class AddSingleDataToCollAction extends AbstractAction {
	
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		
		String collName = confMap.getElementValue("collName");// 集合名
		String fieldName = confMap.getElementValue("fieldName");// 字段列表
		String collValue = confMap.getElementValue("collValue");// 集合值列表
		
		if (StringUtils.isEmpty(collName)) {
			throw new ActionException("集合名不能为空");
		}
		if (StringUtils.isEmpty(fieldName)) {
			throw new ActionException("集合字段列表不能为空");
		}
		if (StringUtils.isEmpty(collValue)) {
			throw new ActionException("集合值列表不能为空");
		}
		
		DataMap map = (DataMap) context.getDataMap();
		// 将现有的集合取出
		DataList dataList = (DataList) map.get(collName);
		// A missing list and an empty list are handled the same way: a new list is started, so the
		// first record can be added without setting the list up beforehand.
		if (dataList == null || dataList.isEmpty()) {
			dataList = new DataList();
		}

		String[] records = collValue.split(getFieldSeperatorRegex());
		String[] fNames = fieldName.split(getFieldSeperatorRegex());

		// Both lists are checked before anything changes, so a count mismatch throws and leaves
		// the data map untouched.
		if (records.length != fNames.length) {
			throw new ActionException("集合值列表长度与字段列表长度不匹配");
		}

		// 将各个值取出
		DataMap dMap = new DataMap();
		for (int i = 0; i < records.length; i++) {
			// Each collValue entry names a data map element rather than holding a literal value:
			// with fields a and b and values x and y, the record becomes a = value of x and b =
			// value of y.
			dMap.put(fNames[i], map.getElementValue(records[i]));
		}
		dataList.add(dMap);

		// 最后merge到map中
		map.put(collName, dataList);
		return 0;
	}

}
