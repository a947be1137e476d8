// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow.logic;

import java.util.List;
import java.util.Map;

public interface ILogic {
	String getId();

	List<Map<String, Object>> getFlow();
}
