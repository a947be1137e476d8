/*
 * Checks how the CSB formatters turn a data map into a request body and an XML reply back into
 * fields. JSON requests are compared as parsed JSON, so member order does not matter. XML requests
 * are matched in full against a pattern, and the XML formatter's unformat is also called directly
 * on hand-written documents. error runs a csbQuery step that must fail and returns the message of
 * the underlying cause.
 */
package com.fm.common.gateway.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.failure;
import static support.WebApp.gateway;

import com.alibaba.fastjson.JSON;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import support.WebApp;

public class CsbFormatterTest {

	@BeforeClass
	public static void echo() throws Exception {
		WebApp.echo();
	}

	@SuppressWarnings("unchecked")
	static DataMap withRows(DataMap dataMap, DataMap... rows) {
		DataList<DataMap> list = new DataList<DataMap>();
		for (DataMap row : rows) {
			list.add(row);
		}
		dataMap.put("rowList", list);
		return dataMap;
	}

	/** The message of the failure of a csbQuery step. */
	static String error(DataMap dataMap) throws Exception {
		return failure(dataMap, "messageCommAction", "serviceName", "csbService", "transCode", "csbQuery").getCause().getMessage();
	}

	@Test
	public void jsonBodyFromGroupsFieldsAndLists() throws Exception {
		// The JSON body converts by field type: amount becomes the number 12, the text [a,b]
		// becomes an array, ext becomes an object, rowList goes out as rows, an empty row no
		// becomes 0 with memo as an empty string, and channel gets 01.
		DataMap sent = gateway(withRows(data("custNo", "C1", "name", "张三", "amount", "12", "tags", "[a,b]", "ext",
				"{\"k\":\"v\"}"), data("no", "1", "memo", "m"), data("no", "")), "csbService", "csbQuery");
		assertEquals(JSON.parse("{custNo:'C1',name:'张三',channel:'01',amount:12,tags:['a','b'],ext:{k:'v'},"
				+ "rows:[{no:1,memo:'m'},{no:0,memo:''}]}"), JSON.parse(sent.getElementValue("body")));
		// defaults: an empty int is 0, an empty list [], an empty map and an absent list are left out
		sent = gateway(data("custNo", "C2", "name", "n", "channel", ""), "csbService", "csbQuery");
		assertEquals(JSON.parse("{custNo:'C2',name:'n',channel:'01',amount:0,tags:[]}"), JSON.parse(sent.getElementValue("body")));
		// Failure messages: a missing required field, a value of only a space counting as empty, a
		// rowList that is not a list, and the number parse error for amount x.
		assertEquals("custNo is need!", error(data("name", "n")));
		assertEquals("name is empty!", error(data("custNo", "C1", "name", " ")));
		assertEquals("rowList is undefine list, here expect of DataList!", error(data("custNo", "C1", "name", "n", "rowList", "x")));
		assertEquals("For input string: \"x\"", error(data("custNo", "C1", "name", "n", "amount", "x")));
	}

	@Test
	public void xmlRequestAndItsReadingBack() throws Exception {
		// Each value is wrapped in data and field elements with length, scale and type attributes,
		// SYS_HEAD gets a numeric SeqNo, the consumer IP and the transaction code, and the five
		// XML special characters are escaped as entities.
		String xml = gateway(withRows(data("custNo", "C1", "remark", "a&b<\"'>"), data("no", "1", "memo", "x")),
				"csbXmlService", "csbXml").getElementValue("body");
		assertTrue(xml, xml.matches("<\\?xml version=\"1.0\" encoding=\"utf-8\"\\?><service><sys-header><data name=\"SYS_HEAD\">"
				+ "<struct><data name=\"SeqNo\"><field length=\"0\" scale=\"0\" type=\"string\">\\d+</field></data>"
				+ "<data name=\"ConsumerIp\"><field length=\"0\" scale=\"0\" type=\"string\">127.0.0.1</field></data>"
				+ "<data name=\"TranCode\"><field length=\"0\" scale=\"head\" type=\"string\">csbXml</field></data></struct></data>"
				+ "</sys-header><body><data name=\"custNo\"><field length=\"0\" scale=\"0\" type=\"string\">C1</field></data>"
				+ "<data name=\"remark\"><field length=\"0\" scale=\"0\" type=\"string\">a&amp;b&lt;&quot;&apos;&gt;</field></data>"
				+ "<data name=\"rows\"><array><struct><data name=\"no\"><field length=\"0\" scale=\"0\" type=\"string\">1</field>"
				+ "</data><data name=\"memo\"><field length=\"0\" scale=\"0\" type=\"string\">x</field></data></struct></array>"
				+ "</data></body></service>"));
		DataMap head = new DataMap(), out = new DataMap();
		CsbXmlFormatter formatter = bean("csbXmlFormatter");
		// Reading back puts head values into head, with TranCode under transCode, and restores the
		// escaped text; the trailing space in the expected text means the absent nickName is read
		// as an empty string, not null.
		formatter.unformat(head, out, xml, (MessageDefine) bean("csbXmlRsp"));
		assertEquals("127.0.0.1 csbXml", head.getElementValue("ConsumerIp") + " " + head.getElementValue("transCode"));
		assertEquals("C1 a&b<\"'> ", out.getElementValue("custNo") + " " + out.getElementValue("remark") + " " + out.getElementValue("nickName"));
		assertEquals("{no=1, memo=x}", ((DataList<?>) out.get("rowList")).get(0).toString());
		// an optional group may be missing; a group reads each of its structs
		out = new DataMap();
		// A reply with no head and no rows still reads custNo.
		formatter.unformat(head, out, "<service><body><data name=\"custNo\"><field>C2</field></data></body></service>", (MessageDefine) bean("csbXmlRsp"));
		assertEquals("C2", out.getElementValue("custNo"));
		MsgField field = new MsgField();
		field.setName("a");
		GroupMap group = new GroupMap();
		group.setName("g");
		group.put("a", field);
		// A group with two structs reads each into the same map in turn, so the second value, 2,
		// is what remains.
		formatter.unformatElement(head, out, DocumentHelper.parseText("<x><data name=\"g\"><struct><data name=\"a\"><field>1</field></data>"
				+ "</struct><struct><data name=\"a\"><field>2</field></data></struct></data></x>").getRootElement(), group);
		assertEquals("2", out.getElementValue("a"));
	}
}
