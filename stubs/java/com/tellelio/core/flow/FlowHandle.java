// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.context.Context;
import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.FlowException;
import com.tellelio.core.flow.action.IAction;
import com.tellelio.core.flow.logic.ILogic;
import com.tellelio.core.util.SpringContextsUtil;

import java.util.List;
import java.util.Map;

/**
 * Runs the steps of a business logic in order; no branching or loops.
 */
public class FlowHandle {

	public ILogic getLogic(String logicId) {
		return (ILogic) SpringContextsUtil.getBean(logicId);
	}

	/** Runs the logic named by the context's logic code. */
	public String execute(BlogicContext context) throws BaseException {
		return execute(getLogic(context.getLogicCode()), context);
	}

	public String execute(ILogic logic, Context context) throws BaseException {
		return execute(logic.getFlow(), context);
	}

	public String execute(List<Map<String, Object>> flow, Context context) throws BaseException {
		int result = 0;
		for (Map<String, Object> step : flow) {
			DataMap confMap = new DataMap();
			for (Map.Entry<String, Object> entry : step.entrySet()) {
				if (entry.getValue() instanceof DataElement) {
					confMap.put(entry.getKey(), (DataElement) entry.getValue());
				} else if (!"action".equals(entry.getKey())) {
					confMap.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			try {
				result = ((IAction) step.get("action")).execute((BlogicContext) context, confMap);
			} catch (RuntimeException e) {
				throw new FlowException(e);
			}
		}
		return String.valueOf(result);
	}
}
