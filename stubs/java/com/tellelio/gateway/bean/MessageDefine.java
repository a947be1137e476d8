// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.bean;

import com.tellelio.core.data.DataElement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The definition of a request or response message: its groups, fields and lists in order.
 */
public class MessageDefine {
	private final Map<String, DataElement> elementMap = new LinkedHashMap<String, DataElement>();

	public void setElements(List<DataElement> elements) {
		for (DataElement element : elements) {
			elementMap.put(element.getName(), element);
		}
	}

	public Map<String, DataElement> getElementMap() {
		return elementMap;
	}

	/** The sum of the fixed lengths of all fields. */
	public int countMsgLen() {
		return count(elementMap);
	}

	private static int count(Map<String, DataElement> elements) {
		int length = 0;
		for (DataElement element : elements.values()) {
			if (element instanceof GroupMap) {
				length += count((GroupMap) element);
			} else if (element instanceof MsgField && ((MsgField) element).getLength() != null) {
				length += Integer.parseInt(((MsgField) element).getLength());
			}
		}
		return length;
	}
}
