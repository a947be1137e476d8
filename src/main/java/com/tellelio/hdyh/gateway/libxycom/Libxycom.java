package com.tellelio.hdyh.gateway.libxycom;

import com.sun.jna.Library;

/**
 * 核心通讯库libxycom64的JNA接口
 */
public interface Libxycom extends Library {

	/** Sends msg to the core host at ip; the reply comes back in the same buffer; 0 on success. */
	int SendHostMsg(String ip, byte[] msg, int timeOut);

	/** Encrypts a password into at most 16 printable bytes. */
	int cryp(String pswd, byte[] mpswd);

	/** Decrypts in place what cryp gave. */
	int despswd(byte[] mpswd);

	/**
	 * Arguments go host, then local path, then remote path.
	 */
	int sendfile(String host, String localFile, String remoteFile);

	/**
	 * Same argument order as sendfile, with the copy running the other way.
	 */
	int getfile(String host, String localFile, String remoteFile);
}
