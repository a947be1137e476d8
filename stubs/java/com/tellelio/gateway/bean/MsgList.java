// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.bean;

import com.tellelio.core.data.DataMap;

/**
 * A list of a message (not a group): the row's elements, read from the collection refName.
 */
public class MsgList extends DataMap {
	private static final long serialVersionUID = 1L;
	private String refName;
	private String xpath;
	private boolean need;

	public String getRefName() { return refName; }
	public void setRefName(String refName) { this.refName = refName; }
	public String getXpath() { return xpath; }
	public void setXpath(String xpath) { this.xpath = xpath; }
	public boolean isNeed() { return need; }
	public void setNeed(boolean need) { this.need = need; }
}
