// Stand-in for the host framework's cache actions, which cannot be had: only what this project calls.
package com.tellelio.cache.action;

import com.tellelio.core.flow.action.AbstractAction;

public abstract class AbstractCacheAction extends AbstractAction {
}
