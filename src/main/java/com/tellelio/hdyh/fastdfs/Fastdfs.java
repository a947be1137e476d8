/*
 * Declares the four FastDFS client pieces a subclass must supply: a connection pool, a tracker
 * connection manager built on that pool, a tracker client, and an append-capable storage client
 * built on a tracker client.
 */
package com.tellelio.hdyh.fastdfs;

import com.github.tobato.fastdfs.conn.FdfsConnectionPool;
import com.github.tobato.fastdfs.conn.TrackerConnectionManager;
import com.github.tobato.fastdfs.service.AppendFileStorageClient;
import com.github.tobato.fastdfs.service.TrackerClient;

/**
 * FastDFS客户端的四个组件：连接池、tracker连接管理、tracker客户端、存储客户端
 */
public abstract class Fastdfs {

	public abstract FdfsConnectionPool fdfsConnectionPool();

	/**
	 * The manager takes the pool as an argument, so a subclass builds the pool before the manager.
	 */
	public abstract TrackerConnectionManager trackerConnectionManager(FdfsConnectionPool fdfsConnectionPool);

	public abstract TrackerClient trackerClient();

	public abstract AppendFileStorageClient storageClient(TrackerClient trackerClient);
}
