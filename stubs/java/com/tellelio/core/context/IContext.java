// Stand-in for the host framework's contexts, which cannot be had: only what this project calls.
package com.tellelio.core.context;

/**
 * What a request or business logic runs on.
 */
public interface IContext {
	Object getDataMap();
}
