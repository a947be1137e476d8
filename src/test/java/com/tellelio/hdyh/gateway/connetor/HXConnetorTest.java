/*
 * Checks HXConnetor and XyBankComm over the same operations: a gateway request per service,
 * encrypting and decrypting a password, and uploading then downloading a GBK file. HXConnetor is
 * also checked sending raw text. Library calls that return a nonzero code must surface as
 * GatewayBusinessException. An HXConnetor initialised without a host address fails, with a cause
 * carrying code 9999.
 */
package com.tellelio.hdyh.gateway.connetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static support.WebApp.bean;
import static support.WebApp.data;
import static support.WebApp.gateway;

import com.tellelio.core.data.DataMap;
import com.tellelio.gateway.exception.GatewayBusinessException;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

public class HXConnetorTest {

	interface FileCall {
		/**
		 * Fits the upload and download methods of both classes, which return 0 on success.
		 */
		int call(String localFile, String remoteFile) throws Exception;
	}

	/** A file to the host and back. */
	static void sendAndGet(FileCall upload, FileCall download) throws Exception {
		File local = File.createTempFile("hxfile", ".txt"), back = File.createTempFile("hxfile", ".txt");
		local.deleteOnExit();
		back.deleteOnExit();
		// The text is written as GBK bytes, and the byte comparison below shows it passes through
		// unchanged.
		Files.write(local.toPath(), "核心 file".getBytes("GBK"));
		// The remote name sits under gw-test/ and reuses the local temp name, so the download
		// fetches exactly what the upload stored.
		assertEquals(0, upload.call(local.getPath(), "gw-test/" + local.getName()));
		assertEquals(0, download.call(back.getPath(), "gw-test/" + local.getName()));
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
	}

	/** A failing library call (return code not 0) is an exception, not a result. */
	static void refused(Callable<String> call) throws Exception {
		try {
			call.call();
			fail("the library refused");
		} catch (GatewayBusinessException e) {
			assertEquals("调用核心加密接口异常！", e.getErrorMsg());
		}
	}

	static String reply(String serviceName) throws Exception {
		// The reply fields show the return code, the transaction code echoed back, and the sent
		// account number and name.
		DataMap reply = gateway(data("acctNo", "6222", "name", "张三"), serviceName, "hx001");
		return reply.getElementValue("retCode") + " " + reply.getElementValue("rspTxCode") + " " + reply.getElementValue("acctNo")
				+ " " + reply.getElementValue("rspName");
	}

	@Test
	public void hxConnetorOverLibxycom() throws Exception {
		assertEquals("0 HX0001 6222 张三", reply("hxService"));
		HXConnetor hx = bean("hxConnetor");
		assertEquals("pass1234", hx.despswd(hx.cryp("pass1234")));
		// The raw reply is the return code padded to five characters, followed by the sent text.
		assertEquals("0    HX0001", hx.sendAndReceive("HX0001"));
		// A 13-character password is refused, while the eight-character pass1234 above is
		// accepted.
		refused(() -> hx.cryp("longer than 8"));
		// xx is not something cryp produced, so despswd refuses it.
		refused(() -> hx.despswd("xx"));
		sendAndGet(hx::upload, hx::download);
		HXConnetor noHost = new HXConnetor(hx.systemConf);
		noHost.init();
		try {
			noHost.sendAndReceive("HX0001");
			fail("no host address");
		} catch (GatewayBusinessException e) {
			// The exception thrown wraps another GatewayBusinessException, and the 9999 code sits
			// on that cause.
			assertEquals("9999", ((GatewayBusinessException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void xyBankCommOverLibxycom() throws Exception {
		assertEquals("0 HX0001 6222 张三", reply("hxXyService"));
		XyBankComm xy = bean("xyBankComm");
		assertEquals("pw", xy.despswd(xy.cryp("pw")));
		refused(() -> xy.cryp("longer than 8"));
		refused(() -> xy.despswd("xx"));
		sendAndGet(xy::upload, xy::download);
	}
}
