/*
 * Reaches native code through JNA by two routes. The nested LgetLib interface loads "xycom64" by
 * name through JNA's search path, and sendAndReceive uses it to send a request and read the reply
 * back from the same native memory. The libxycom field is loaded by init() from SystemConf's web
 * root path plus soPath and serves cryp, despswd, upload and download. The public constructor
 * supplies the SystemConf that init() needs. getInstance returns a lazily created instance built
 * by the private constructor, which sets jna.encoding and leaves systemConf null.
 */
package com.tellelio.hdyh.gateway.connetor;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.log.Trace;
import com.tellelio.gateway.connector.AbstractTcpConnector;
import com.tellelio.gateway.exception.GatewayBusinessException;
import com.tellelio.hdyh.gateway.libxycom.Libxycom;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Map;

public class XyBankComm extends AbstractTcpConnector {
	private Libxycom libxycom;
	public SystemConf systemConf;
	/**
	 * 编码
	 */
	private String encode = "GBK";

	private String soPath = "WEB-INF/fileLib/libxycom64.so";

	private String host = "cib00";

	private int timeOut = 60000;

	
	// JNA用接口（interface）来实现库的加载和调用，每一个自定义的接口都要继承自Library，通过
	// Native.loadLibrary方法加载指定的库，并把该库的对象实例存到接口（interface）的INSTANCE变量
	// 中。Java可直接使用该变量调用库的方法
	private interface LgetLib extends Library {
		/**
		 * Loaded once, when LgetLib is first used, independently of soPath and init().
		 */
		LgetLib INSTANCE = (LgetLib) Native.loadLibrary("xycom64", LgetLib.class);

		// 函数返回值类型为int，第一个参数为String，第二个参数为Pointer类型，与x64动态库接口对应
		int SendHostMsg(String ip, Pointer msg, int timeOut);
	}

	// 利用内部类实现单例模式
	private static class Holder {
		/**
		 * Created on the first getInstance() call. Its systemConf is null, so init() needs an
		 * instance from the public constructor.
		 */
		private static XyBankComm instance = new XyBankComm();
	}

	public static XyBankComm getInstance() {
		return Holder.instance;
	}

	public XyBankComm(SystemConf systemConf) {
		this.systemConf = systemConf;
	}

	// 私有构造函数，实现单例模式，并强制采用语言环境为GBK的接口
	private XyBankComm() {
		// Sets the process-wide jna.encoding system property; the public constructor does not set
		// it.
		System.setProperty("jna.encoding", "GBK");
	}

	@Override
	public String sendAndReceive(Object sendData) throws GatewayBusinessException {
		byte[] receiveMsgs = new byte[8192];
		try {
			String sData = (String) sendData;
			// The request is written into 512 bytes of native memory, which the native call also
			// uses for the reply. A request whose encoded form plus terminator exceeds 512 bytes
			// makes setString throw, which is then wrapped below.
			Pointer pMsg = new Memory(512);
			pMsg.setString(0, sData);
			String[] retArr = new String[2];
			// The return code is only stored; the reply is returned whatever its value.
			retArr[0] = Integer.toString(LgetLib.INSTANCE.SendHostMsg(this.ip, pMsg, this.timeOut));
			// Trailing spaces are removed from the reply, which is returned to the caller.
			retArr[1] = pMsg.getString(0).replaceAll(" *$", "");
			return  retArr[1];
		} catch (Exception e) {
			throw new GatewayBusinessException("调用核心通信异常！", e);
		}
	}

	public String cryp(String pswd) throws GatewayBusinessException {
		try {
			byte[] mpswd = new byte[16];
			// Needs init() to have run. The output comes back in a 16-byte buffer and is decoded
			// with the platform default charset.
			int iRet = libxycom.cryp(pswd, mpswd);
			Trace.log("CONNECT", 0, "调用cryp接口 返回:{}", iRet);
			if (iRet != 0) throw new GatewayBusinessException("9999", "调用核心加密接口异常！");
			return new String(mpswd).trim();
		} catch (Exception e) {
			Trace.log("CONNECT", 0, "调用加密接口异常!", e);
			throw new GatewayBusinessException("调用核心加密接口异常！", e);
		}
	}

	public String despswd(String pswd) throws GatewayBusinessException {
		try {
			// The result is read back from this same array, so the output is limited to the
			// input's byte length.
			byte[] mpswd = pswd.getBytes();
			int iRet = libxycom.despswd(mpswd);
			Trace.log("CONNECT", 0, "调用despswd接口 返回:{}", iRet);
			if (iRet != 0) throw new GatewayBusinessException("9999", "调用核心加密接口异常！");
			return new String(mpswd).trim();
		} catch (Exception e) {
			Trace.log("CONNECT", 0, "调用加密接口异常!", e);
			throw new GatewayBusinessException("调用核心加密接口异常！", e);
		}
	}

	/**
	 * 上传文件
	 */
	public int upload(String sLocalFile, String sRemoteFile) throws GatewayBusinessException {
		try {
			Trace.log("CONNECT", 0, "上送文件名:{}", sRemoteFile);
			// The return code is passed back unchecked.
			int iRet = libxycom.sendfile(this.host, sLocalFile, sRemoteFile);
			Trace.log("CONNECT", 0, "调用sendfile接口 返回:{}", iRet);
			return iRet;
		} catch (Exception e) {
			Trace.log("CONNECT", 0, "上送文件异常异常!", e);
			throw new GatewayBusinessException("上送文件异常异常!", e);
		}
	}

	/**
	 * 下载文件
	 */
	public int download(String sLocalFile, String sRemoteFile) throws GatewayBusinessException {
		try {
			Trace.log("CONNECT", 0, "下载文件名:{}", sRemoteFile);
			int iRet = libxycom.getfile(this.host, sLocalFile, sRemoteFile);
			Trace.log("CONNECT", 0, "调用sendfile接口 返回:{}", iRet);
			return iRet;
		} catch (Exception e) {
			Trace.log("CONNECT", 0, "下载文件异常!", e);
			throw new GatewayBusinessException("下载文件异常异常!", e);
		}
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void init() throws Exception {
		// Uses systemConf, which only the public constructor sets. The web root path is joined
		// directly to soPath.
		libxycom = (Libxycom) Native.loadLibrary(systemConf.getWebRootPath() + this.soPath, Libxycom.class);
	}

	public String getSoPath() {
		return soPath;
	}

	public void setSoPath(String soPath) {
		this.soPath = soPath;
	}

	/**
	 * headMap is ignored.
	 */
	public Object sendAndReceive(Object sendData, Map headMap) throws Exception {
		return sendAndReceive(sendData);
	}
}
