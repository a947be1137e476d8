/*
 * Flow handle that runs a business logic's flow while recording a dotted path of nested logic ids
 * in the context. The flow's result string can be written into the data map under a configured
 * field name, and any failure is rethrown as a flow exception that carries the path.
 */
package com.fm.common.handle;

import com.tellelio.core.context.Context;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.FlowException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.flow.logic.ILogic;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

public class FMFlowHandle extends FlowHandle {
	
	private String resultFieldDefine;

	@Override
	public String execute(ILogic logic, Context context) throws BaseException {
		try {
	    	String logicPath = context.getLogicPath();
	    	// A top-level logic starts the path with its id, and nested ones append theirs, so
	    	// logic L2 run inside L1 gives "L1.L2".
	    	context.setLogicPath(null == logicPath ? logic.getId()
	    			: logicPath+"."+logic.getId());
			Trace.log("FLOW", 0, 
					"start execute logic, name:{}, path:{}"
					, new Object[]{context.getLogicCode(),context.getLogicPath()});
			String result =  this.execute(logic.getFlow(), context);
			// The result is stored only when a field name is configured, under that name as both
			// map key and field name.
			if(StringUtil.hasText(this.resultFieldDefine)){
				((DataMap)context.getDataMap()).put(resultFieldDefine, new DataField(resultFieldDefine, result));
			}
			
			return result;
		}catch (Exception e) {
			// Every exception, including flow exceptions from the nested run, is wrapped with code
			// SBEC0001 and the logic path.
			throw new FlowException("SBEC0001", "业务逻辑执行异常:"+context.getLogicPath(),e);
		}
	}

	public String getResultFieldDefine() {
		return resultFieldDefine;
	}

	public void setResultFieldDefine(String resultFieldDefine) {
		this.resultFieldDefine = resultFieldDefine;
	}



}
