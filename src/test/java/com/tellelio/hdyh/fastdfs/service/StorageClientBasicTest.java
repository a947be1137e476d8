/*
 * Tests the storageClientBasic bean against the tracker given by FDFS_TRACKER. Setup starts
 * FastdfsStandIn on that port over a temporary directory, and teardown closes it. One test uploads
 * a random text file and downloads it back byte for byte. The other wraps the bean's storageClient
 * in a proxy to learn which path delete uploads for pig.jpg, then checks that this path can no
 * longer be downloaded.
 */
package com.tellelio.hdyh.fastdfs.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.github.tobato.fastdfs.domain.StorePath;
import com.github.tobato.fastdfs.exception.FdfsServerException;
import com.github.tobato.fastdfs.service.AppendFileStorageClient;
import com.tellelio.core.base.SystemConf;
import com.tellelio.hdyh.fastdfs.util.RandomTextFile;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.FastdfsStandIn;
import support.WebApp;

public class StorageClientBasicTest {
	/**
	 * Null when binding the port failed, so stop has nothing to close.
	 */
	static Closeable standIn;
	static StorageClientBasic client;

	/** The stand-in on the settings' tracker port; if the port is taken, one is assumed running there. */
	@BeforeClass
	public static void start() throws Exception {
		String tracker = ((SystemConf) WebApp.bean("systemConf")).getStringConfByKey("FDFS_TRACKER", null);
		try {
			// FDFS_TRACKER has the form host:port, and the part after the colon is parsed as the
			// port.
			standIn = FastdfsStandIn.start(Integer.parseInt(tracker.split(":")[1]), Files.createTempDirectory("fdfs").toFile());
		} catch (BindException e) {
			standIn = null;
		}
		client = WebApp.bean("storageClientBasic");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (standIn != null) {
			standIn.close();
		}
	}

	@Test
	public void uploadAndDownloadRandomText() throws Exception {
		RandomTextFile text = new RandomTextFile();
		// The random text is 30 characters long, and getFileSize must equal the number of bytes
		// copied to disk.
		assertEquals(30, text.getText().length());
		File in = File.createTempFile("random", ".txt"), out = File.createTempFile("back", ".txt");
		in.deleteOnExit();
		out.deleteOnExit();
		Files.copy(text.getInputStream(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(text.getFileSize(), in.length());
		StorePath path = client.upload(in.getPath());
		assertEquals("group1", path.getGroup());
		client.download(path.getGroup(), path.getPath(), out.getPath());
		assertArrayEquals(text.toByte(), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void deleteRemovesTheUploadedPig() throws Exception {
		final List<StorePath> uploaded = new ArrayList<StorePath>();
		final AppendFileStorageClient real = client.storageClient;
		// The proxy forwards every call to the real client and records each StorePath result, so
		// uploads made inside delete are captured. The finally block puts the real client back
		// even if delete throws.
		client.storageClient = (AppendFileStorageClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppendFileStorageClient.class }, (proxy, method, args) -> {
					Object result = method.invoke(real, args);
					if (result instanceof StorePath) {
						uploaded.add((StorePath) result);
					}
					return result;
				});
		// pig.jpg is created in the working directory and removed afterwards. Its first bytes are
		// FF D8, the JPEG start marker.
		File pig = new File("pig.jpg");
		try {
			Files.write(pig.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
			client.delete();
		} finally {
			client.storageClient = real;
			pig.delete();
		}
		// delete must have uploaded exactly one file.
		assertEquals(1, uploaded.size());
		try {
			client.download(uploaded.get(0).getGroup(), uploaded.get(0).getPath(), File.createTempFile("pig", ".jpg").getPath());
			fail("deleted file downloaded");
		} catch (FdfsServerException e) {
			// Downloading the removed path fails with a server exception carrying error code 2.
			assertEquals(2, e.getErrorCode());
		}
	}
}
