/*
 * Calls the fileDownload and fileZip demo actions over HTTP and checks the bytes and
 * Content-Disposition headers they send. The class setup writes view/a.txt under the upload root
 * before any test runs. The actions are also checked to send nothing for paths that climb out of
 * that root, and to answer with JSON rather than an attachment when the request fails validation.
 */
package com.fm.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellelio.core.base.SystemConf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import support.WebApp;

public class FileViewTest {

	@BeforeClass
	public static void storedFile() throws Exception {
		// UPLOAD_PATH from the system configuration is the root that both actions resolve fileName
		// and zipUrl against.
		File dir = new File(((SystemConf) WebApp.bean("systemConf")).getStringConfByKey("UPLOAD_PATH", null), "view");
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "stored".getBytes(StandardCharsets.UTF_8));
	}

	static HttpURLConnection call(String action, String query) throws Exception {
		// Every call carries client_serial_no=C1, and callers add channel_no themselves. Leaving
		// channel_no out makes the request fail with 000108.
		return (HttpURLConnection) new URL(WebApp.url("/api/fm/demo/" + action + "?client_serial_no=C1&" + query)).openConnection();
	}

	/** The zip's entries as name=text lines. */
	static String unzip(HttpURLConnection conn) throws Exception {
		ZipInputStream in = new ZipInputStream(conn.getInputStream());
		StringBuilder sb = new StringBuilder();
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			byte[] b = new byte[100];
			// Keeps only the first read of at most 100 bytes per entry, which is enough for the
			// short texts here. On an empty entry the read returns -1, and Math.max clamps it to
			// 0.
			sb.append(e.getName()).append('=').append(new String(b, 0, Math.max(0, in.read(b)), StandardCharsets.UTF_8)).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void sendsFileOrZip() throws Exception {
		HttpURLConnection conn = call("fileDownload", "channel_no=01&fileName=view/a.txt");
		assertEquals("stored", WebApp.read(conn));
		assertEquals("attachment;fileName=a.txt", conn.getHeaderField("Content-Disposition"));
		conn = call("fileZip", "channel_no=01&zipName1=x.txt&zipValue=inline&zipName2=y.txt&zipUrl=/view/a.txt");
		// The first entry holds zipValue as its text, and the second holds the stored file named
		// by zipUrl.
		assertEquals("x.txt=inline\ny.txt=stored\n", unzip(conn));
		assertTrue(conn.getHeaderField("Content-Disposition").matches("attachment;fileName=\\d+\\.zip"));
	}

	@Test
	public void refusesOutsidePathsAndGivesJsonOnError() throws Exception {
		// A fileName climbing out with ../ gets an empty body rather than the file.
		assertEquals("", WebApp.read(call("fileDownload", "channel_no=01&fileName=../classes/config.properties")));
		// The entry whose zipUrl leaves the root is dropped, while the inline entry is still
		// zipped.
		assertEquals("x.txt=inline\n", unzip(call("fileZip", "channel_no=01&zipName1=x.txt&zipValue=inline&zipName2=y.txt&zipUrl=../classes/config.properties")));
		HttpURLConnection conn = call("fileDownload", "fileName=view/a.txt");
		String json = WebApp.read(conn);
		// Without channel_no the reply is a JSON object with rsp_code 000108, and no attachment
		// header is set.
		assertTrue(json, json.startsWith("{") && json.contains("\"rsp_code\":\"000108\""));
		assertNull(conn.getHeaderField("Content-Disposition"));
	}
}
