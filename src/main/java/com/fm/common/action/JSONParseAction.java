/*
 * Parses a JSON text held in a data field and copies selected top-level members into same-named
 * fields of the data map. "jsonName" names the field holding the JSON, and "outputFields" lists
 * the members to copy.
 */
package com.fm.common.action;

import com.alibaba.fastjson.JSONObject;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import java.util.List;

import org.springframework.util.StringUtils;

/**
 * @Description: JSON解析组件
 * 
 */
public class JSONParseAction extends AbstractAction {

	/**
	 * <p>输入字段:jsonName,outputFields
	 * 
	 */
	@Override
	public int execute(BlogicContext blogicContext, DataMap confMap)
			throws BaseException {
		try {
			
			String jsonName = confMap.getElementValue("jsonName");
			String outputFields = confMap.getElementValue("outputFields");
		
			
			
			JSONObject json = JSONObject.parseObject(((DataMap) blogicContext.getDataMap()).getElementValue(jsonName));
			
			
			// The member list is produced by the inherited getFieldList helper from the configured
			// string.
			List<String> fields = getFieldList(outputFields);
			
			DataMap map = (DataMap) blogicContext.getDataMap();
			
			for(String field : fields){
				
				
				// Because StringUtils.isEmpty(null) is true, a member is copied only when it is
				// present and non-null. Its value is stored through String.valueOf, so nested
				// objects become JSON text.
				if(json.get(field) != null || !StringUtils.isEmpty(json.get(field)))
					map.put(field, String.valueOf(json.get(field)));
				
			}

			return 0;
		} catch (Exception e) {

			// Any failure, including unparsable JSON or a missing source field, is rethrown
			// wrapped in an ActionException.
			throw new ActionException(e);

		}
	}

}
