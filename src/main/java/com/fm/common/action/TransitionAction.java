/*
 * Does nothing and returns 0, so the flow continues and the conditions on the outgoing lines
 * choose the route.
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

/**
 * <p>
 * Description:流程执行流向选择组件：
 * 作为流程选项组件，和流程线第二次连接线配合使用，
 * 流程线的第二次连接线标示满足某种条件，
 * TransitionAction组件的任务就是设置满足条件的变量状态，
 * 连接线使用此变量判断是否走此条路线。
 * 
 */
public class TransitionAction extends AbstractAction {

	@Override
	public int execute(BlogicContext context, DataMap confMap)
			throws BaseException {
		//无业务逻辑，仅起中间连接作用
		return 0;
	}

}
