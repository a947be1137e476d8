// Stand-in for the host framework's string helpers, which cannot be had: only what this project calls.
package com.tellelio.core.util;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean hasText(Object obj) {
		return obj != null && hasText(String.valueOf(obj));
	}

	/** The text of a value, "" for null. */
	public static String getValue(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/** Turns the HTML entities that request text may carry back into their characters. */
	public static String unformatHtmlText(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
