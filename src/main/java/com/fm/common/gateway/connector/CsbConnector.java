/*
 * Hands out CsbConnect instances and runs each send through one, releasing it in a finally block
 * so failures still return it. With maxSize negative, the default, a fresh unpooled connection is
 * made per call; otherwise up to maxSize connections live in poolList and callers block on this
 * object's monitor until one is released or waitIdleTimeOut milliseconds pass. currSize counts
 * connections handed out.
 */
package com.fm.common.gateway.connector;

import com.fm.common.gateway.connect.CsbConnect;
import com.tellelio.core.log.Trace;
import com.tellelio.gateway.connector.HttpConnector;
import com.tellelio.gateway.connector.connect.IConnect;
import com.tellelio.gateway.exception.GatewayConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CSB网关HTTP连接池类
 * 
 *
 * @param <T>
 */
public class CsbConnector<T extends Map> extends HttpConnector<T> {
	//当前连接数
	private int currSize=0;
	//最大连接数
	private int maxSize=-1;
	//当所有连接都在使用时，等待空闲连接的最大等待时间，超过这个时间则放弃获取连接
	private int waitIdleTimeOut=60000;
	/**
	 * 连接池
	 */
	private List<IConnect> poolList = new ArrayList<IConnect>();

	
	public CsbConnector(){
		
	}
	
	public void init()throws Exception{
		
	}
	
	public Object sendAndReceive(Object message) throws Exception {
		IConnect conn = getIdleConnect();
		try {
			return conn.sendAndReceive(message);
		} catch (Exception e) {
			throw e;
		} finally {
			releaseConnect(conn);
		}
	}
	
	@Override
	public Object sendAndReceive(Object message, T headMap) throws Exception {
		// The message must be a map whose header entry becomes this connection's head map for the
		// call and whose body entry is sent.
		CsbConnect conn = (CsbConnect)getIdleConnect();
		try {
			@SuppressWarnings("unchecked")
			Map<String,Object> map=(Map<String,Object>)message;
			conn.setHeadMap((Map<String,Object>)map.get("header"));
			return conn.sendAndReceive(map.get("body"));
		} catch (Exception e) {
			throw e;
		} finally {
			releaseConnect(conn);
		}
	}

	/**
	 * 从连接池中获取一个未使用的连接
	 * @return
	 * @throws Exception
	 */
	protected synchronized IConnect getIdleConnect() throws Exception {

		if (maxSize < 0) {
			CsbConnect connect = new CsbConnect();
			connect.setUrl(url);
			currSize++;
			return connect;
		}

		// Example: with a 60000 ms timeout and 15000 ms spent, wait gets 45000; wait releases the
		// lock so releaseConnect can run, and on waking the scan restarts from the first
		// connection.
		long beginTime = System.currentTimeMillis();
		while (true) {
			for (int i = 0; i < poolList.size(); i++) {
				IConnect conn = poolList.get(i);
				if (!conn.isInUse()) {
					conn.setInUse(true);
					currSize++;
					return conn;
				}
			}
			if (poolList.size() < maxSize) {
				CsbConnect connect = new CsbConnect();
				connect.setUrl(url);
				connect.setInUse(true);
				poolList.add(connect);
				currSize++;
				return connect;
			} else {
				// A negative timeout means failing at once instead of waiting when the pool is
				// full.
				if (this.waitIdleTimeOut < 0) {
					throw new GatewayConnectException(
							"All connections are unavailable for [" + url
									+ "]!");
				}
				long currTime = System.currentTimeMillis();
				long waitTime = currTime - beginTime;
				if (waitTime >= waitIdleTimeOut) {
					throw new GatewayConnectException(
							"TimeOut to get connect! The waitTime=" + waitTime
									+ "ms!");
				} else {
					Trace.logDebug("CONNECT", "wait time:{}/{}", new Object[]{
							waitTime, this.waitIdleTimeOut });
					this.wait(waitIdleTimeOut - waitTime);
				}
			}
		}
	}

	/**
	 * 将连接释放到连接池
	 * @param conn
	 */
	protected synchronized void releaseConnect(IConnect conn) {
		// notifyAll wakes every waiting caller; each rescans the pool, so one takes the freed
		// connection and the others wait again for their remaining time.
		conn.setInUse(false);
		currSize--;
		this.notifyAll();
	}
	
	public int getCurrSize() {
		return currSize;
	}

	public void setCurrSize(int currSize) {
		this.currSize = currSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getWaitIdleTimeOut() {
		return waitIdleTimeOut;
	}

	public void setWaitIdleTimeOut(int waitIdleTimeOut) {
		this.waitIdleTimeOut = waitIdleTimeOut;
	}
}
