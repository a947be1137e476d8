// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;

/**
 * Appends one row with fieldName = collValue to the collection collName, making it if absent.
 */
public class SetCollValueAction extends AbstractAction {

	@SuppressWarnings("unchecked")
	public int execute(BlogicContext context, DataMap confMap) throws ActionException {
		DataMap dataMap = (DataMap) context.getDataMap();
		String collName = confMap.getElementValue("collName");
		if (collName == null) {
			throw new ActionException("collName is null");
		}
		DataList<DataMap> list = (DataList<DataMap>) dataMap.get(collName);
		if (list == null) {
			list = new DataList<DataMap>();
			list.setName(collName);
			dataMap.put(collName, list);
		}
		DataMap row = list.createSubDataMap();
		row.put(confMap.getElementValue("fieldName"), confMap.getElementValue("collValue"));
		list.add(row);
		return 0;
	}
}
