// Stand-in for the host framework's interceptors, which cannot be had: only what this project calls.
package com.tellelio.web.interceptor;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.flow.logic.BusinessLogic;
import com.tellelio.core.flow.logic.ILogic;
import com.tellelio.core.util.DataMapChangeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The end of every chain: runs the business logic named by the context's logic code on the
 * request's fields and the logic's empty lists, and puts what it left in its data map into the request map's "body".
 */
public class BlogicInterceptor extends IFPInterceptorAdapter {
	private FlowHandle flowHandle;

	@SuppressWarnings("unchecked")
	public void preHandle(IContext context) throws BaseException {
		ClogicContext clContext = (ClogicContext) context;
		Map<String, Object> requestMap = (Map<String, Object>) clContext.getDataMap();
		BlogicContext blContext = new BlogicContext();
		DataMap dataMap = (DataMap) blContext.getDataMap();
		for (Map.Entry<String, Object> entry : requestMap.entrySet()) {
			if (entry.getValue() instanceof String) {
				dataMap.put(entry.getKey(), (String) entry.getValue());
			}
		}
		ILogic logic = flowHandle.getLogic(clContext.getLogicCode());
		if (logic instanceof BusinessLogic && ((BusinessLogic) logic).getDataLists() != null) {
			for (String list : ((BusinessLogic) logic).getDataLists()) {
				dataMap.put(list, new DataList<DataMap>());
			}
		}
		blContext.setLogicCode(clContext.getLogicCode());
		blContext.setTransCode(clContext.getTransCode());
		blContext.setMonitorId(clContext.getMonitorId());
		try {
			flowHandle.execute(logic, blContext);
		} finally {
			Map<String, Object> body = new HashMap<String, Object>();
			DataMapChangeUtil.dataMapToMap(dataMap, body);
			requestMap.put("body", body);
		}
	}

	public void setFlowHandle(FlowHandle flowHandle) {
		this.flowHandle = flowHandle;
	}
}
