// Stand-in for the host framework's flow engine, which cannot be had: only what this project calls.
package com.tellelio.core.flow.action;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAction implements IAction {

	/** The separator of field lists in a step's configuration. */
	public String getFieldSeperatorRegex() {
		return ",";
	}

	/** The non-blank names of a field list. */
	public List<String> getFieldList(String fields) {
		List<String> list = new ArrayList<String>();
		if (fields != null) {
			for (String field : fields.split(getFieldSeperatorRegex())) {
				if (field.trim().length() > 0) {
					list.add(field.trim());
				}
			}
		}
		return list;
	}
}
