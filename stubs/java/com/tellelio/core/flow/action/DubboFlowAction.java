// Stand-in for the host framework's Dubbo step, which cannot be had: the service a Dubbo call would
// reach is the bean its logicId names, run here as a step.
package com.tellelio.core.flow.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.util.SpringContextsUtil;

public class DubboFlowAction extends AbstractAction {

	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		return ((IAction) SpringContextsUtil.getBean(confMap.getElementValue("logicId"))).execute(context, confMap);
	}
}
