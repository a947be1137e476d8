// Stand-in for the host framework's data model, which cannot be had: only what this project calls.
package com.tellelio.core.data;

/**
 * A named text value with a default value.
 */
public class DataField implements DataElement {
	private String name;
	private String value;
	private String defaultValue;

	public DataField() {
	}

	public DataField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String toString() {
		return value;
	}
}
