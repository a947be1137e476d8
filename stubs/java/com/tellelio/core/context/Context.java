// Stand-in for the host framework's contexts, which cannot be had: only what this project calls.
package com.tellelio.core.context;

/**
 * The data of one run with its codes and logic path.
 */
public abstract class Context implements IContext {
	private Object dataMap;
	private String logicPath;
	private String logicCode;
	private String transCode;
	private String monitorId;

	public Object getDataMap() {
		return dataMap;
	}

	public void setDataMap(Object dataMap) {
		this.dataMap = dataMap;
	}

	public String getLogicPath() {
		return logicPath;
	}

	public void setLogicPath(String logicPath) {
		this.logicPath = logicPath;
	}

	public String getLogicCode() {
		return logicCode;
	}

	public void setLogicCode(String logicCode) {
		this.logicCode = logicCode;
	}

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}
}
