/*
 * Inserts a menu tree three levels deep and checks that the menuTree action returns it flattened
 * depth first. Each root comes in serial order, followed by its own children, which are also
 * ordered by serial number. Repeated calls, and 40 calls made concurrently, must each return
 * exactly the five menus.
 */
package com.tellelio.hdyh.action;

import static org.junit.Assert.assertEquals;
import static support.WebApp.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import support.WebApp;

public class SortQueryMenuInfoTest {

	@Test
	public void menuTreeFlattenedRootsThenChildrenInSerialOrder() throws Exception {
		JdbcTemplate jdbc = bean("jdbcTemplate");
		// Rows are inserted out of order, so the expected order can only come from the parent
		// links and serial numbers.
		jdbc.update("insert into im_menu (meu_id, meu_name, meu_parent_id, meu_serial_no) values "
				+ "('B', 'root2', null, '2'), ('A', 'root1', null, '1'), ('A2', 'a2', 'A', '2'), ('A1', 'a1', 'A', '1'), ('A11', 'a11', 'A1', '1')");
		// Every menu gets one row in im_menu_item_rel.
		jdbc.update("insert into im_menu_item_rel values ('i1', 'A'), ('i2', 'B'), ('i3', 'A1'), ('i4', 'A2'), ('i5', 'A11')");
		String path = "/api/fm/demo/menuTree?channel_no=01&client_serial_no=C1";
		JSONArray menus = JSON.parseObject(WebApp.get(path)).getJSONArray("menus");
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < menus.size(); i++) {
			order.append(menus.getJSONObject(i).getString("MEU_ID")).append(' ');
		}
		assertEquals("A A1 A11 A2 B ", order.toString());
		// A second call must again return five menus.
		assertEquals(5, JSON.parseObject(WebApp.get(path)).getJSONArray("menus").size());
		ExecutorService pool = Executors.newFixedThreadPool(4);
		// Forty identical requests run on four threads at once, and every reply must still hold
		// five menus.
		for (Future<String> reply : pool.invokeAll(Collections.nCopies(40, (Callable<String>) () -> WebApp.get(path)))) {
			assertEquals(5, JSON.parseObject(reply.get()).getJSONArray("menus").size());
		}
		pool.shutdown();
	}
}
