// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.bean;

import com.tellelio.core.data.DataMap;

/**
 * A group of a message: its elements by name.
 */
public class GroupMap extends DataMap {
	private static final long serialVersionUID = 1L;
	private String xpath;
	private String type;
	private boolean need;

	public String getXpath() { return xpath; }
	public void setXpath(String xpath) { this.xpath = xpath; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isNeed() { return need; }
	public void setNeed(boolean need) { this.need = need; }
}
