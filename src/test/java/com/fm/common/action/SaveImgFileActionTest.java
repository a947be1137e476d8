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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import support.WebApp;

public class SaveImgFileActionTest {

	@Test
	public void savesEachFieldAtItsMd5Path() throws Exception {
		String front = Base64.encodeBase64String("front image".getBytes(StandardCharsets.UTF_8));
		DataMap data = run(data("front", front, "back", ""), "saveImgFileAction",
				"fieldName", "front,back", "outputField", "frontUrl,backUrl");
		String url = DigestUtils.md5Hex(front).replaceAll("(..)(?!$)", "$1/") + ".jpg";
		assertEquals(url, data.getElementValue("frontUrl"));
		assertNull(data.getElementValue("backUrl"));
		String root = ((SystemConf) WebApp.bean("systemConf")).getStringConfByKey("SENSITIVE_PATH", null);
		assertArrayEquals("front image".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(root, url).toPath()));
	}

	@Test
	public void refusesUnpairedOrMissingNames() throws Exception {
		for (String[] conf : new String[][] { { "a,b", "x" }, { "a", "" }, { "", "x" } }) {
			try {
				run(data("a", "AAAA"), "saveImgFileAction", "fieldName", conf[0], "outputField", conf[1]);
				throw new AssertionError("refused: " + conf[0] + "/" + conf[1]);
			} catch (FlowException e) {
				assertTrue(e.getCause() instanceof ActionException);
			}
		}
	}
}
