// Stand-in for the host framework's data model, which cannot be had: only what this project calls.
package com.tellelio.core.data;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named elements in insertion order; plain text values are kept as {@link DataField}s.
 */
public class DataMap extends LinkedHashMap<String, DataElement> implements DataElement {
	private static final long serialVersionUID = 1L;
	private String name;
	private DataMap defineMap;

	public DataMap() {
	}

	public DataMap(boolean ordered) {
	}

	public DataElement put(String name, String value) {
		return put(name, new DataField(name, value));
	}

	/** The value of the field of that name, or null when there is no such field. */
	public String getElementValue(String name) {
		DataElement element = get(name);
		return element instanceof DataField ? ((DataField) element).getValue() : null;
	}

	public String getElementDefaultValue(String name) {
		DataElement element = get(name);
		return element instanceof DataField ? ((DataField) element).getDefaultValue() : null;
	}

	/** Sets the value of the field of that name, creating the field when it is absent. */
	public void setElementValue(String name, String value) {
		DataElement element = get(name);
		if (element instanceof DataField) {
			((DataField) element).setValue(value);
		} else {
			put(name, value);
		}
	}

	/** Puts each element under its own name (message definitions in the wiring). */
	public void setElements(List<DataElement> elements) {
		for (DataElement element : elements) {
			put(element.getName(), element);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataMap getDefineMap() {
		return defineMap == null ? new DataMap() : defineMap;
	}

	public void setDefineMap(DataMap defineMap) {
		this.defineMap = defineMap;
	}
}
