/*
 * Tests the /uploadImg endpoint with hand-built multipart requests. A saved file lands under
 * UPLOAD_PATH in a folder named by today's date. The reply is single-quoted JSON-like text with
 * state 0, the new file name, the HTML-escaped original name and the date folder. Empty files, an
 * unknown or missing fileId, and a failing save are checked separately. The failing save drives
 * FileController directly with Spring mock objects, so the upload root can be a plain file.
 */
package com.tellelio.hdyh.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelio.core.base.SystemConf;
import com.tellelio.hdyh.util.FileManage;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;

import support.WebApp;

public class FileControllerTest {

	/** POSTs one multipart part "file" with the given name and content; the reply's text. */
	static String upload(String query, String fileName, byte[] content) throws Exception {
		// query is appended as is, so passing an empty string sends no fileId at all.
		HttpURLConnection conn = (HttpURLConnection) new URL(WebApp.url("/uploadImg" + query)).openConnection();
		conn.setDoOutput(true);
		// The boundary XyZ must match the delimiters written below. The body ends with CRLF and
		// then --XyZ--.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		return WebApp.read(conn);
	}

	@Test
	public void uploadSavesUnderTodaysFolder() throws Exception {
		byte[] content = "uploaded".getBytes(StandardCharsets.UTF_8);
		String reply = upload("?fileId=file", "a'b<1>.txt", content);
		// newFileName is only word characters plus .txt, so nothing of the original name survives
		// in it.
		Matcher m = Pattern.compile("\\{'state':'0','newFileName':'(\\w+\\.txt)','originalFileName':'(.*)','datePath':'(\\d+)'\\}").matcher(reply);
		assertTrue(reply, m.matches());
		// The quote and angle brackets of the original name come back as HTML entities.
		assertEquals("a&#39;b&lt;1&gt;.txt", m.group(2));
		// The folder name is the current date formatted as yyyyMMdd.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(date, m.group(3));
		String root = ((SystemConf) WebApp.bean("systemConf")).getStringConfByKey("UPLOAD_PATH", null);
		assertArrayEquals(content, Files.readAllBytes(new File(root, date + "/" + m.group(1)).toPath()));
	}

	@Test
	public void emptyFileOrNoFileId() throws Exception {
		// A zero-byte file is refused with state 1.
		assertEquals("{'state':'1'}", upload("?fileId=file", "empty.txt", new byte[0]));
		// fileId names a part, other, that the request does not contain, so the state is 1.
		assertEquals("{'state':'1'}", upload("?fileId=other", "a.txt", new byte[] { 1 }));
		// With no fileId parameter at all, the reply body is empty.
		assertEquals("", upload("", "a.txt", new byte[] { 1 }));
		// a save that fails (the upload root is a file) is no success
		FileManage fileManage = new FileManage();
		ReflectionTestUtils.setField(fileManage, "uploadPath", File.createTempFile("upload", ".root").getPath());
		FileController controller = new FileController();
		controller.setFileManage(fileManage);
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		// The mock request carries the same part name and fileId as the HTTP uploads, so only the
		// failing save sets it apart.
		request.addFile(new MockMultipartFile("file", "a.txt", null, new byte[] { 1 }));
		request.addParameter("fileId", "file");
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.uploadImg(request, response);
		assertEquals("{'state':'1'}", response.getContentAsString());
	}
}
