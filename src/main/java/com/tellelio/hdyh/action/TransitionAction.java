/*
 * Flow action whose execute does no work: it reads neither the context nor the configuration and
 * always returns 0.
 */
package com.tellelio.hdyh.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

public class TransitionAction extends AbstractAction {
    @Override
    public int execute(BlogicContext blogicContext, DataMap confMap) throws BaseException {
        return 0;
    }
}
