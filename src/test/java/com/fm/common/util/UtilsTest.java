/*
 * Checks two helpers. StringToMap turns JSON text into nested maps and lists whose leaf values are
 * strings with HTML entities unescaped. Ipconfig numbers host MAC addresses through a shared
 * cache, so a repeated address keeps its number.
 */
package com.fm.common.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import com.tellelio.cache.handle.CacheHandler;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import support.WebApp;

public class UtilsTest {

	@SuppressWarnings("unchecked")
	@Test
	public void jsonTextBecomesNestedMapsAndListsOfUnescapedStrings() throws Exception {
		Map<String, Object> map = Utils.StringToMap("{\"a\":\"&lt;b&gt;\",\"l\":[1,{\"c\":\"d\"},[true]],\"m\":{\"n\":null}}");
		assertEquals("<b>", map.get("a"));
		List<Object> list = (List<Object>) map.get("l");
		// Numbers, booleans and null all come back as their text, so 1 reads back as "1" and null
		// as "null".
		assertEquals("1", list.get(0));
		assertEquals("d", ((Map<String, Object>) list.get(1)).get("c"));
		assertEquals("true", ((List<Object>) list.get(2)).get(0));
		assertEquals("null", ((Map<String, Object>) map.get("m")).get("n"));
	}

	@Test
	public void eachHostMacAddressGetsItsNumberFromTheSharedMap() throws Exception {
		Ipconfig started = WebApp.bean("ipconfig");
		// The started bean has number 1 when the host has a MAC address and 0 when it has none.
		assertEquals(started.getMacaddr().isEmpty() ? "0" : "1", started.getMacNo());
		// One CacheHandler is shared by every Ipconfig below, so the numbers run 1, 2, 3 across
		// instances. The second AA-01 gets 1 again, not 4.
		CacheHandler cache = new CacheHandler();
		String[][] hosts = { { "AA-01", "1" }, { "BB-02", "2" }, { "AA-01", "1" }, { "CC-03", "3" } };
		for (String[] host : hosts) {
			Ipconfig ipconfig = new Ipconfig();
			ReflectionTestUtils.setField(ipconfig, "cacheHandle", cache);
			ipconfig.setMacaddr(host[0]);
			ipconfig.init();
			assertEquals(host[1], ipconfig.getMacNo());
		}
	}
}
