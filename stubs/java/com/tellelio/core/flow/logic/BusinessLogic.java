// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow.logic;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanNameAware;

/**
 * A business logic: its bean id, its steps in order, each the step's "action" and configuration
 * values, and the names of the lists its data starts with.
 */
public class BusinessLogic implements ILogic, BeanNameAware {
	private String id;
	private List<Map<String, Object>> flow;
	private List<String> dataLists;

	public String getId() {
		return id;
	}

	public void setBeanName(String name) {
		this.id = name;
	}

	public List<Map<String, Object>> getFlow() {
		return flow;
	}

	public void setFlow(List<Map<String, Object>> flow) {
		this.flow = flow;
	}

	public List<String> getDataLists() {
		return dataLists;
	}

	public void setDataLists(List<String> dataLists) {
		this.dataLists = dataLists;
	}
}
