// Stand-in for the host framework's data helpers, which cannot be had: only what this project calls.
package com.tellelio.core.util;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a {@link DataMap} into plain maps, lists and strings.
 */
public final class DataMapChangeUtil {

	private DataMapChangeUtil() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void dataMapToMap(DataMap dataMap, Map map) {
		for (Map.Entry<String, DataElement> entry : dataMap.entrySet()) {
			map.put(entry.getKey(), toPlain(entry.getValue()));
		}
	}

	private static Object toPlain(Object element) {
		if (element instanceof DataField) {
			return ((DataField) element).getValue();
		}
		if (element instanceof DataMap) {
			Map<String, Object> map = new HashMap<String, Object>();
			dataMapToMap((DataMap) element, map);
			return map;
		}
		if (element instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object row : (List<?>) element) {
				list.add(toPlain(row));
			}
			return list;
		}
		return element;
	}
}
