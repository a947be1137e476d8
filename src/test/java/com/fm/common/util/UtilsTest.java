package com.fm.common.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

	@SuppressWarnings("unchecked")
	@Test
	public void jsonTextBecomesNestedMapsAndListsOfUnescapedStrings() throws Exception {
		Map<String, Object> map = Utils.StringToMap("{\"a\":\"&lt;b&gt;\",\"l\":[1,{\"c\":\"d\"},[true]],\"m\":{\"n\":null}}");
		assertEquals("<b>", map.get("a"));
		List<Object> list = (List<Object>) map.get("l");
		assertEquals("1", list.get(0));
		assertEquals("d", ((Map<String, Object>) list.get(1)).get("c"));
		assertEquals("true", ((List<Object>) list.get(2)).get(0));
		assertEquals("null", ((Map<String, Object>) map.get("m")).get("n"));
	}
}
