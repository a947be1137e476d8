// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.bean;

/**
 * A list of a message: the row's elements, read from the collection refName.
 */
public class MsgList extends GroupMap {
	private static final long serialVersionUID = 1L;
	private String refName;

	public String getRefName() { return refName; }
	public void setRefName(String refName) { this.refName = refName; }
}
