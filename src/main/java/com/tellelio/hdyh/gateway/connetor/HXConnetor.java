/*
 * Wraps a native communication library loaded through JNA. init() must run first, because it loads
 * the library from the web root path plus soPath into libxycom, which every other native call
 * uses. sendAndReceive encodes the request into a zero-filled 8192-byte buffer and passes it to
 * SendHostMsg with ip and timeOut, then decodes the reply from that same buffer. cryp and despswd
 * transform passwords through the library, and upload and download move files to or from a fixed
 * host name.
 */
package com.tellelio.hdyh.gateway.connetor;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.log.Trace;
import com.tellelio.gateway.connector.AbstractTcpConnector;
import com.tellelio.gateway.exception.GatewayBusinessException;
import com.tellelio.hdyh.gateway.libxycom.Libxycom;
import com.sun.jna.Native;

import java.util.Map;

public class HXConnetor extends AbstractTcpConnector{
	/**
	 * Null until init() runs.
	 */
	private Libxycom libxycom;
	public SystemConf systemConf;
	/**
	 * 编码
	 */
	private String encode = "GBK";
	
	/**
	 * Relative to SystemConf's web root path. init() joins the two by plain concatenation, so the
	 * root path needs a trailing separator.
	 */
	private String soPath = "WEB-INF/fileLib/libxycom64.so";

	private String host = "cib00";
	
	/**
	 * Passed unchanged to the native SendHostMsg call.
	 */
	private int timeOut = 60000;
	
	
	public HXConnetor(SystemConf systemConf){
		this.systemConf = systemConf;

	}
	@Override
	public String sendAndReceive(Object sendData) throws GatewayBusinessException {
		// This one buffer carries the request in and the reply out. A request longer than 8192
		// encoded bytes makes arraycopy throw, which reaches the caller as
		// GatewayBusinessException.
		byte[] receiveMsgs = new byte[8192];
		try {
			String sData = (String) sendData;
			Trace.log("CONNECT", 1, "send message's;{}",sData);
			// The bytes after the request stay zero, which ends the string.
			System.arraycopy(sData.getBytes(encode),0, receiveMsgs, 0, sData.getBytes(encode).length);
			int result = libxycom.SendHostMsg(this.ip,receiveMsgs, this.timeOut);
			Trace.log("CONNECT", 1, "调用核心结果:{}",result);
			// The catch below catches this exception too and rewraps it with only the generic
			// message.
			if(result != 0)	throw new GatewayBusinessException("9999", "调用核心通信异常！");
			// The reply is decoded up to its NUL terminator.
			String receiveMsg = Native.toString(receiveMsgs,encode);
			Trace.log("CONNECT", 1, "receive Msg's :{}",receiveMsg);
			return receiveMsg;
		} catch (Exception e) {
			throw new GatewayBusinessException("调用核心通信异常！", e);
		}
	}

	public String cryp(String pswd) throws GatewayBusinessException {
		try {
			// The native call writes its output into a 16-byte buffer; trim removes the padding.
			// A non-zero return code is a failure.
			byte[] mpswd = new byte[16];
			int iRet = libxycom.cryp(pswd, mpswd);
			Trace.log("CONNECT", 0, "调用cryp接口 返回:{}", iRet);
			if(iRet != 0) throw new GatewayBusinessException("9999", "调用核心加密接口异常！");
			// The bytes are decoded with the platform default charset, not with encode.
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
			int iRet =  libxycom.despswd(mpswd);
			Trace.log("CONNECT", 0, "调用despswd接口 返回:{}", iRet);
			if(iRet != 0) throw new GatewayBusinessException("9999", "调用核心加密接口异常！");
			return new String(mpswd).trim();
		} catch (Exception e) {
			Trace.log("CONNECT", 0, "调用加密接口异常!", e);
			throw new GatewayBusinessException("调用核心加密接口异常！", e);
		}
	}
	/**
	 * 上传文件
	 */
	public int upload(String sLocalFile,String sRemoteFile) throws GatewayBusinessException{
		try {
			Trace.log("CONNECT", 0, "上送文件名:{}",sRemoteFile);
			// The native return code is returned as is, without the non-zero check used by cryp,
			// so the caller decides what it means.
			int iRet = libxycom.sendfile(this.host, sLocalFile,sRemoteFile);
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
	public int download(String sLocalFile,String sRemoteFile) throws GatewayBusinessException {
		try {
			Trace.log("CONNECT", 0, "下载文件名:{}",sRemoteFile);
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
		// The library path is the web root path joined directly to soPath. Each call reloads the
		// library.
		libxycom = (Libxycom) Native.loadLibrary(systemConf.getWebRootPath()+this.soPath,Libxycom.class);  	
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
