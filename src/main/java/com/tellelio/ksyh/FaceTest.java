/*
 * Calls an HTTP service with a GET or a form-encoded POST and returns the reply body as text. Both
 * methods open a plain HttpURLConnection and hand it to call, which reads the whole reply and
 * disconnects. The POST path writes the encoded form into the request body before call reads the
 * reply.
 */
package com.tellelio.ksyh;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 人脸识别服务HTTP调用
 */
public class FaceTest {

	/**
	 * GET of the url; the reply's text.
	 */
	public static String doGet(String url) throws Exception {
		return call((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * POST of params as form fields, encoded in charset (UTF-8 when blank); the reply's text.
	 */
	@SuppressWarnings("rawtypes")
	public static String doPost(String url, String charset, Map params) throws Exception {
		// A null or all-blank charset falls back to UTF-8, and the same encoding is used for the
		// form and named in the Content-Type header.
		String encoding = charset == null || charset.trim().isEmpty() ? "UTF-8" : charset;
		StringBuilder form = new StringBuilder();
		for (Object key : params.keySet()) {
			// Keys and values are URL-encoded and joined as key=value pairs with &, the first pair
			// getting no separator; for example {a=1, b=x y} gives a=1&b=x+y, in the iteration
			// order of params.
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(key), encoding))
					.append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), encoding));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		// The output stream is closed before call asks for the input stream, so the whole form is
		// sent before the reply is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(encoding));
		}
		return call(conn);
	}

	private static String call(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			// The reply is decoded as UTF-8 whatever charset the request used; an HTTP error
			// status makes getInputStream throw, so the caller gets an exception rather than the
			// error body.
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		} finally {
			// Disconnecting in finally releases the connection whether the read succeeded or
			// threw.
			conn.disconnect();
		}
	}
}
