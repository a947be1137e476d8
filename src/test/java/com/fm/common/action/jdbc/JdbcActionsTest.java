/*
 * Checks the JDBC actions against the test database: statements with field parameters, a
 * single-row query, a paged query into a list, and a sequence of ids. execute is the shared helper
 * for writes, and the tests read table contents back through the jdbcTemplate bean. Later tests
 * insert their own rows with #insertCust, each with a cust_type of its own so that queries see
 * only those rows.
 */
package com.fm.common.action.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.run;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.JdbcException;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import support.WebApp;

public class JdbcActionsTest {

	/**
	 * Wraps the data map in a fresh BlogicContext and runs sjtExecuteOneAction on it; the text it
	 * returns is what the asserts read as the number of affected rows.
	 */
	static String execute(DataMap dataMap, String sql) throws Exception {
		BlogicContext context = new BlogicContext();
		context.setDataMap(dataMap);
		return run(context, "sjtExecuteOneAction", "execSql", sql);
	}

	@Test
	public void executeRunsSqlWithFieldParametersAndConditionalFragments() throws Exception {
		JdbcTemplate jdbc = bean("jdbcTemplate");
		// #insertCust names a stored statement instead of inline SQL; the quote in O'Neil is
		// expected to reach the table as is.
		assertEquals("1", execute(data("no", "E1", "name", "O'Neil", "type", "05"), "#insertCust"));
		assertEquals("1", execute(data("no", "E1", "state", "0"), "#updateCust"));
		assertEquals("O'Neil|0", jdbc.queryForObject("select cust_name || '|' || cust_state from tb_cust where cust_no = 'E1'", String.class));
		// An update given only a name leaves cust_state at 0, and the earlier one given only a
		// state left the name alone, so fragments whose fields are absent drop out.
		assertEquals("1", execute(data("no", "E1", "name", "Wu"), "#updateCust"));
		assertEquals("Wu|0", jdbc.queryForObject("select cust_name || '|' || cust_state from tb_cust where cust_no = 'E1'", String.class));
		// Inline SQL with a newline, a tab and a comma left before where is still expected to
		// update one row.
		assertEquals("1", execute(data("no", "E1", "state", "0"), "update tb_cust\nset cust_state = #state,\twhere cust_no = #no"));
		// A statement that matches nothing returns 0, not a failure.
		assertEquals("0", execute(data("t", "none"), "delete from tb_cust where cust_type = #t"));
		assertTrue(failure(data(), "sjtExecuteOneAction", "execSql", "delete from no_such_table") instanceof JdbcException);
	}

	@Test
	public void queryOneFillsTheFirstRow() throws Exception {
		execute(data("no", "Q1", "name", "first", "type", "06"), "#insertCust");
		execute(data("no", "Q2", "name", "second", "type", "06"), "#insertCust");
		// Two rows match; only the first one in cust_no order, Q1, fills the fields, whose names
		// are paired with the columns by position.
		DataMap dataMap = run(data("t", "06"), "sjtQueryOneAction", "querySql",
				"select cust_no, cust_name from tb_cust where cust_type = #t order by cust_no", "outputFields", "no,name");
		assertEquals("Q1", dataMap.getElementValue("no"));
		assertEquals("first", dataMap.getElementValue("name"));
	}

	@Test
	public void pagesOfAQueryIntoAList() throws Exception {
		for (String no : new String[] { "P1", "P2", "P3" }) {
			execute(data("no", no, "name", "n" + no, "type", "07"), "#insertCust");
		}
		// The page-size field is empty, so its default of 2 is expected to be used.
		DataField pageSize = new DataField("size", "");
		pageSize.setDefaultValue("2");
		DataMap dataMap = data("t", "07", "page", "2");
		dataMap.put("size", pageSize);
		dataMap.put("rows", new DataList<DataMap>());
		// Page 2 of size 2 over 3 rows leaves one row, P3, and total reports 3, so pageNo here
		// counts from 1.
		run(dataMap, "sjtQueryMultPageAction", "queryFields", "cust_no", "queryTables", "tb_cust", "queryCondition",
				"cust_type = #t", "queryOrder", "cust_no", "pageNo", "page", "pageSize", "size", "totalSize", "total",
				"listName", "rows", "outputFields", "no");
		assertEquals("3", dataMap.getElementValue("total"));
		assertEquals(1, ((DataList<?>) dataMap.get("rows")).size());
		assertEquals("P3", ((DataMap) ((DataList<?>) dataMap.get("rows")).get(0)).getElementValue("no"));

		// The REST form counts current_num from 0: 0 returns the first two rows, nP1 and nP2, and
		// 4 is past the end and returns an empty list.
		JSONObject body = JSON.parseObject(WebApp.get("/api/fm/demo/custPage?current_num=0&page_size=2&cust_type=07"))
				.getJSONObject("body");
		assertEquals("3", body.get("total"));
		JSONArray custs = body.getJSONArray("custs");
		assertEquals(2, custs.size());
		assertEquals("nP2", custs.getJSONObject(1).get("name"));
		body = JSON.parseObject(WebApp.get("/api/fm/demo/custPage?current_num=4&page_size=2&cust_type=07")).getJSONObject("body");
		assertEquals(0, body.getJSONArray("custs").size());
	}

	@Test
	public void sequenceIdsFromTheBanksIdGenerator() throws Exception {
		// Two calls in a row must give increasing ids.
		long first = Long.parseLong(run(data(), "fmGetSequenceNumberAction", "outputField", "id").getElementValue("id"));
		long second = Long.parseLong(run(data(), "fmGetSequenceNumberAction", "outputField", "id").getElementValue("id"));
		assertTrue(second > first);
	}
}
