package com.tellelio.hdyh.util;

import java.nio.charset.StandardCharsets;

/**
 * 核心报文字符处理
 */
public class StringUtil {

	/**
	 * The Latin (printable ASCII) characters of the text, e.g. the response code of a core reply.
	 */
	public static String getLatin(String text) {
		// Keeps only 0x21–0x7E, so spaces go too: " 0 000 " gives "0000".
		return text.replaceAll("[^\\x21-\\x7E]", "");
	}

	/**
	 * Text decoded from a GBK message, as UTF-8 text without the padding and the bytes that did not
	 * decode.
	 */
	public static String getUTF8StringFromGBKString(String gbkText) {
		// NUL padding and U+FFFD are removed anywhere in the text before trimming.
		String text = gbkText.replaceAll("[\\x00\\uFFFD]", "").trim();
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}
}
