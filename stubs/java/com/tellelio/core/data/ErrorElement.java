// Stand-in for the host framework's data model, which cannot be had: only what this project calls.
package com.tellelio.core.data;

/**
 * One error code definition.
 */
public class ErrorElement {
	private String errorCode;
	private String showErrorCode;
	private String language;
	private String errorMsg;
	private String level;
	private String channel;
	private String syscode;

	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getShowErrorCode() { return showErrorCode; }
	public void setShowErrorCode(String showErrorCode) { this.showErrorCode = showErrorCode; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getErrorMsg() { return errorMsg; }
	public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getChannel() { return channel; }
	public void setChannel(String channel) { this.channel = channel; }
	public String getSyscode() { return syscode; }
	public void setSyscode(String syscode) { this.syscode = syscode; }
}
