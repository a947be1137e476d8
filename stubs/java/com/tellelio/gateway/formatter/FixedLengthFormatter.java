// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.formatter;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Fixed-length messages: each field in order, padded with spaces (or cut) to its length in the
 * encoding's bytes; groups are read through in order.
 */
@SuppressWarnings("rawtypes")
public class FixedLengthFormatter implements IFormatter {
	private String encode = "GBK";

	public Object format(Map headMap, Map dataMap, MessageDefine messageDefine) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		format(out, headMap, (DataMap) dataMap, messageDefine.getElementMap());
		return new String(out.toByteArray(), encode);
	}

	private void format(ByteArrayOutputStream out, Map headMap, DataMap dataMap, Map<String, DataElement> defines)
			throws Exception {
		for (DataElement define : defines.values()) {
			if (define instanceof GroupMap) {
				format(out, headMap, dataMap, (GroupMap) define);
			} else if (define instanceof MsgField) {
				MsgField field = (MsgField) define;
				Object value = JsonFormatter.isHead(field) ? headMap.get(JsonFormatter.refName(field))
						: dataMap.getElementValue(JsonFormatter.refName(field));
				String text = value == null || String.valueOf(value).isEmpty() ? field.getValue() : String.valueOf(value);
				byte[] given = StringUtil.getValue(text).getBytes(encode);
				byte[] bytes = Arrays.copyOf(given, Integer.parseInt(field.getLength()));
				Arrays.fill(bytes, Math.min(given.length, bytes.length), bytes.length, (byte) ' ');
				out.write(bytes);
			}
		}
	}

	public void unformat(Map headMap, Map dataMap, String message, MessageDefine messageDefine) throws Exception {
		unformat(message.getBytes(encode), new int[1], headMap, (DataMap) dataMap, messageDefine.getElementMap());
	}

	private void unformat(byte[] bytes, int[] offset, Map headMap, DataMap dataMap, Map<String, DataElement> defines)
			throws Exception {
		for (DataElement define : defines.values()) {
			if (define instanceof GroupMap) {
				unformat(bytes, offset, headMap, dataMap, (GroupMap) define);
			} else if (define instanceof MsgField) {
				int length = Math.max(0, Math.min(Integer.parseInt(((MsgField) define).getLength()), bytes.length - offset[0]));
				String value = new String(bytes, offset[0], length, encode);
				offset[0] += length;
				if (JsonFormatter.isHead(define)) {
					JsonFormatter.put(headMap, JsonFormatter.refName(define), value);
				} else {
					dataMap.put(JsonFormatter.refName(define), value);
				}
			}
		}
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
}
