// Stand-in for the host framework's data model, which cannot be had: only what this project calls.
package com.tellelio.core.data;

import java.util.ArrayList;

/**
 * Rows of a collection, each a {@link DataMap} made from the list's define map.
 */
public class DataList<T> extends ArrayList<T> implements DataElement {
	private static final long serialVersionUID = 1L;
	private String name;
	private DataMap defineMap;

	public DataMap createSubDataMap() {
		DataMap row = new DataMap();
		row.setDefineMap(defineMap);
		return row;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataMap getDefineMap() {
		return defineMap;
	}

	public void setDefineMap(DataMap defineMap) {
		this.defineMap = defineMap;
	}
}
