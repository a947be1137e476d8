/*
 * Checks that saveImgFileAction decodes Base64 image fields into files under the SENSITIVE_PATH
 * root and writes each file's relative path into the paired output field. The expected path is
 * rebuilt independently by md5Url from the Base64 text. Other tests run many saves at once to see
 * that each call gets its own path, and check that unpaired or empty name lists are refused.
 */
package com.fm.common.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.WebApp.data;
import static support.WebApp.run;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.FlowException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import support.WebApp;

public class SaveImgFileActionTest {

	/** Where an image is saved: its MD5 in two-digit folders, with the default file type. */
	static String md5Url(String image) {
		// The lookahead (?!$) stops a slash after the final pair, so the 32 hex digits give 15
		// folder levels and a last two-digit name with .jpg. The hash is taken over the Base64
		// text, not the decoded bytes.
		return DigestUtils.md5Hex(image).replaceAll("(..)(?!$)", "$1/") + ".jpg";
	}

	@Test
	public void savesEachFieldAtItsMd5Path() throws Exception {
		String front = Base64.encodeBase64String("front image".getBytes(StandardCharsets.UTF_8));
		DataMap data = run(data("front", front, "back", ""), "saveImgFileAction",
				"fieldName", "front,back", "outputField", "frontUrl,backUrl");
		String url = md5Url(front);
		assertEquals(url, data.getElementValue("frontUrl"));
		// An empty image field gets no output value at all, not an empty path.
		assertNull(data.getElementValue("backUrl"));
		// The saved file must hold the decoded bytes, read back from the configured root joined
		// with the returned relative path.
		String root = ((SystemConf) WebApp.bean("systemConf")).getStringConfByKey("SENSITIVE_PATH", null);
		assertArrayEquals("front image".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(root, url).toPath()));
	}

	@Test
	public void concurrentSavesKeepTheirOwnPaths() throws Exception {
		// 400 distinct images are saved from 4 threads; each task returns the expected and the
		// actual path together, so a result that crossed over from another concurrent call shows
		// up as a mismatched pair.
		List<Callable<String[]>> saves = new ArrayList<Callable<String[]>>();
		for (int i = 0; i < 400; i++) {
			String image = Base64.encodeBase64String(("image " + i).getBytes(StandardCharsets.UTF_8));
			saves.add(() -> new String[] { md5Url(image),
					run(data("img", image), "saveImgFileAction", "fieldName", "img", "outputField", "url").getElementValue("url") });
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		for (Future<String[]> saved : pool.invokeAll(saves)) {
			assertEquals(saved.get()[0], saved.get()[1]);
		}
		// Shutdown comes after invokeAll has waited for every task, so no save is cut short.
		pool.shutdown();
	}

	@Test
	public void refusesUnpairedOrMissingNames() throws Exception {
		// Three refused setups: two field names for one output name, an empty output name, and an
		// empty field name.
		for (String[] conf : new String[][] { { "a,b", "x" }, { "a", "" }, { "", "x" } }) {
			try {
				run(data("a", "AAAA"), "saveImgFileAction", "fieldName", conf[0], "outputField", conf[1]);
				// Reached only when run did not throw; the AssertionError is not a FlowException,
				// so it escapes the catch and fails the test.
				throw new AssertionError("refused: " + conf[0] + "/" + conf[1]);
			} catch (FlowException e) {
				// The action's ActionException arrives wrapped as the cause of a FlowException.
				assertTrue(e.getCause() instanceof ActionException);
			}
		}
	}
}
