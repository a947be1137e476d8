/*
 * Checks the collection actions on a shared data map. Rows are added to a named list, a string is
 * split into a list of rows, a JSON array fills an existing list, and the end of a loop clears the
 * loop's index. Each step reads back the fields it expects, and bad input must end in an
 * ActionException.
 */
package com.fm.common.action.coll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.run;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;

import org.junit.Test;

public class CollActionsTest {

	@Test
	public void rowsAreAddedToCollections() throws Exception {
		// collValue names the source fields n and a, whose values fill name and age, by position,
		// in a new row of people; one name with two values fails.
		DataMap dataMap = run(data("n", "Li", "a", "30"), "addSingleDataToCollAction", "collName", "people",
				"fieldName", "name,age", "collValue", "n,a");
		DataMap row = (DataMap) ((DataList<?>) dataMap.get("people")).get(0);
		assertEquals("Li", row.getElementValue("name"));
		assertEquals("30", row.getElementValue("age"));
		assertTrue(failure(data(), "addSingleDataToCollAction", "collName", "people", "fieldName", "name",
				"collValue", "n,a") instanceof ActionException);

		// Splitting Li on i is expected to give the single part L, with nothing kept after the
		// last separator.
		run(dataMap, "splitStringAction", "sourceName", "n", "separator", "i", "outputList", "parts", "fieldName", "p");
		DataList<?> parts = (DataList<?>) dataMap.get("parts");
		assertEquals("L", ((DataMap) parts.get(0)).getElementValue("p"));
		assertEquals(1, parts.size());

		DataList<DataMap> list = new DataList<DataMap>();
		dataMap.put("items", list);
		// With no json field present the list stays empty. The same list object is checked again
		// afterwards, so the action must fill the list already in the map rather than replace it.
		run(dataMap, "jsonArrayParseAction", "jsonName", "json", "outputField", "items", "collValue", "id,qty");
		assertTrue(list.isEmpty());
		dataMap.put("json", "[{\"id\":\"A\",\"qty\":2},{\"id\":\"B\"}]");
		run(dataMap, "jsonArrayParseAction", "jsonName", "json", "outputField", "items", "collValue", "id,qty");
		assertEquals("2", list.get(0).getElementValue("qty"));
		// The number 2 is read back as text, and the second object, which has no qty, leaves that
		// field null.
		assertNull(list.get(1).getElementValue("qty"));
	}

	@Test
	public void endLoopClearsTheLoopIndexOfTheCollection() throws Exception {
		BlogicContext context = new BlogicContext();
		((DataMap) context.getDataMap()).put("list", new DataList<DataMap>());
		// The loop's index is kept in the context's temp store under a key built from the
		// collection name; ending the loop must remove it. Naming a collection that is not in the
		// data map fails.
		context.setTemp("test.endLoopCollAction_list_listIndex", 3);
		run(context, "endLoopCollAction", "collName", "list");
		assertNull(context.getTemp("test.endLoopCollAction_list_listIndex"));
		assertTrue(failure(data(), "endLoopCollAction", "collName", "none") instanceof ActionException);
	}
}
