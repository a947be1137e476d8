// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.bean;

import com.tellelio.core.data.DataField;

/**
 * A field of a message: its value is the default, refName the data field it is read from and
 * written to, length its fixed length, pattern "head" for a head map field.
 */
public class MsgField extends DataField {
	private String refName;
	private String type;
	private boolean need;
	private boolean empty = true;
	private String xpath;
	private String pattern;
	private String length;

	public String getRefName() { return refName; }
	public void setRefName(String refName) { this.refName = refName; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isNeed() { return need; }
	public void setNeed(boolean need) { this.need = need; }
	/** Whether the field may be empty. */
	public boolean isEmpty() { return empty; }
	public void setEmpty(boolean empty) { this.empty = empty; }
	public String getXpath() { return xpath; }
	public void setXpath(String xpath) { this.xpath = xpath; }
	public String getPattern() { return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
	public String getLength() { return length; }
	public void setLength(String length) { this.length = length; }
}
