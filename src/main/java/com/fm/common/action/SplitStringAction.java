/*
 * Splits a data field's text by a separator and appends each piece to a named collection. Each
 * piece is handed to an injected SetCollValueAction with a small config map.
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

public class SplitStringAction extends AbstractAction {

	@Autowired
	private SetCollValueAction setCollValueAction;

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		DataMap dataMap = (DataMap) context.getDataMap();
		// Settings: "sourceName" is the field to split, "separator" is the split regex,
		// "outputList" is the collection, and "fieldName" is the field name passed on to
		// SetCollValueAction. "fieldName" is not validated.
		String sourceName = confMap.getElementValue("sourceName");
		String separator = confMap.getElementValue("separator");
		String outputList = confMap.getElementValue("outputList");
		String fieldName = confMap.getElementValue("fieldName");


		if (StringUtils.isEmpty(sourceName)) {
			throw new ActionException("待分割字段名称不能为空");
		}
		if (StringUtils.isEmpty(separator)) {
			throw new ActionException("分隔符不能为空");
		}
		if (StringUtils.isEmpty(outputList)){
			throw new ActionException("输出集合名称不能为空");
		}


		String source = dataMap.getElementValue(sourceName);

		// String.split treats the separator as a regex, so "|" must be configured as "\\|".
		// Trailing empty pieces are dropped, so "a,b,," gives two pieces.
		String[] sources = source.split(separator);

		for (String s : sources) {
			// A new config map per piece means no settings carry over between calls. Pieces are
			// added in their original order.
			DataMap putDataMap = new DataMap();
			putDataMap.put("collName", outputList);
			putDataMap.put("fieldName", fieldName);
			putDataMap.put("collValue", s);

			// Its return code is ignored, and an exception it throws stops the loop with earlier
			// pieces already added.
			setCollValueAction.execute(context, putDataMap);
		}

		return 0;
	}
}
