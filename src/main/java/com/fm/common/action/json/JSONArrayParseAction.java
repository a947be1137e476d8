/*
 * Reads a JSON array string from the context data map, turns each element into a sub map holding
 * only the listed keys, and appends those rows to an existing data list in the same map; any
 * failure is wrapped in an ActionException.
 */
package com.fm.common.action.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

/**
 * @功能描述：json数组转数据集
 */

public class JSONArrayParseAction extends AbstractAction{

	public int execute(BlogicContext blogicContext, DataMap initMap) throws BaseException {
		try{
			String jsonName=initMap.getElementValue("jsonName");  //json字段名
			String outputField=initMap.getElementValue("outputField");  //输出字段名
			String collValue=initMap.getElementValue("collValue");  //输出键值对
			JSONArray json= JSONArray.parseArray(((DataMap) blogicContext.getDataMap()).getElementValue(jsonName));
			DataMap dataMap=(DataMap)blogicContext.getDataMap();
			DataList datalist=(DataList)dataMap.get(outputField);
			// Keys are split with the framework's field separator; a key absent from an element is
			// stored as null, and an empty or null array adds no rows.
			String[] records=collValue.split(getFieldSeperatorRegex());
			if(json!=null&&!json.isEmpty()){
				for(int i=0;i<json.size();i++){
					DataMap dMap=datalist.createSubDataMap();
					JSONObject jsonObject=json.getJSONObject(i);
					for(String key:records){
						dMap.put(key, jsonObject.getString(key));
					}
					datalist.add(dMap);
				}
				dataMap.put(outputField, datalist);
			}
		}catch (Exception e) {
			throw new ActionException(e);
		}
		return 0;
	}
}
