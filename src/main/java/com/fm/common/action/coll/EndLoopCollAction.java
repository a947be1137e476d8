/*
 * Ends a loop over a named list by removing that loop's index entry from the context's temporary
 * storage. The named list must exist in the data map; a blank name or a missing list raises an
 * ActionException, and any other failure is wrapped in one.
 */
package com.fm.common.action.coll;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 循环处理集合结束动作
 * 
 */
@Component("endLoopCollAction")
@Lazy(value = true)
public class EndLoopCollAction extends AbstractAction {

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		// 1 参数获取
		DataMap dataMap = (DataMap) context.getDataMap();
		String collName = confMap.getElementValue("collName");
		if (!StringUtils.hasText(collName)) {
			throw new ActionException("数据集合名称为null");
		}

		try {
			DataList dataList = (DataList) dataMap.get(collName);
			if (null == dataList) {
				throw new ActionException("找不到数据集合:" + collName);
			}

			// The key combines the logic path and the list name: path p and list items give
			// p_items_listIndex. Loops over different lists or in different logic paths therefore
			// keep separate index entries.
			String tempKey = context.getLogicPath() + "_" + collName + "_listIndex";
			context.removeTemp(tempKey);

			return 0;
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new ActionException(e);
		}
	}

}
