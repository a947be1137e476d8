// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

/**
 * One step of a business logic; confMap holds the step's configuration values.
 */
public interface IAction {
	int execute(BlogicContext context, DataMap confMap) throws BaseException;
}
