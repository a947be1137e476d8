// Stand-in for the host framework's contexts, which cannot be had: only what this project calls.
package com.tellelio.core.context;

import com.tellelio.core.data.DataMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The context a business logic runs on: a {@link DataMap} and temporary values.
 */
public class BlogicContext extends Context {
	private final Map<String, Object> temp = new HashMap<String, Object>();

	public BlogicContext() {
		setDataMap(new DataMap());
	}

	public Object getTemp(String key) {
		return temp.get(key);
	}

	public void setTemp(String key, Object value) {
		temp.put(key, value);
	}

	public Object removeTemp(String key) {
		return temp.remove(key);
	}
}
