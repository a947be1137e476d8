// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.gateway.exception.GatewayException;
import com.tellelio.gateway.service.AbstractService;

/**
 * The gateway step: the service serviceName runs the transaction transCode on the data map, with
 * a head map holding transCode.
 */
public class MessageCommAction extends AbstractAction {

	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		String transCode = confMap.getElementValue("transCode");
		DataMap headMap = new DataMap();
		headMap.put("transCode", transCode);
		try {
			((AbstractService) SpringContextsUtil.getBean(confMap.getElementValue("serviceName")))
					.execute(headMap, (DataMap) context.getDataMap(), transCode);
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new GatewayException("gateway call failed: " + transCode, e);
		}
		return 0;
	}
}
