/*
 * Copies one system configuration value into the flow's data map. The step config names the
 * configuration key in "sourceName" and the data field to fill in "targetName". Both names must
 * have text. A failed lookup is logged but never stops the flow.
 */
package com.fm.common.action;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class GetSystemConfValueAction extends AbstractAction{

	//系统参数变量
	@Autowired
	private SystemConf systemConf;
	
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws ActionException {
		
		//取得DataMap对象实例
		DataMap dataMap = (DataMap)context.getDataMap();
		
		//来源字段名
		String sourceName = confMap.getElementValue("sourceName");
		// The config is checked before the lookup, so a missing name fails fast with an
		// ActionException instead of reading an empty key.
		if(!StringUtils.hasText(sourceName))
			throw new ActionException("来源字段不能为空");
		
		//目标字段名
		String targetName = confMap.getElementValue("targetName");
		if(!StringUtils.hasText(targetName))
			throw new ActionException("目标字段不能为空");
		
		try{
			//系统参数变量
			dataMap.put(targetName, systemConf.getStringConfByKey(sourceName, ""));
		}catch(Exception e){
			Trace.log("ACTION", 3, "获取系统参数变量错误", e);
		}
		
		
		// Returns 0 even when the lookup threw, because the catch above only logs.
		return 0;
	}

	

}
