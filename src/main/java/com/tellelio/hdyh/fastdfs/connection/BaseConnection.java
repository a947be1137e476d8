/*
 * Builds one FastDFS connection to a fixed tracker host and port, using 500 ms for both timeout
 * arguments.
 */
package com.tellelio.hdyh.fastdfs.connection;

import com.github.tobato.fastdfs.conn.Connection;
import com.github.tobato.fastdfs.conn.DefaultConnection;

import java.net.InetSocketAddress;

public class BaseConnection {

	private Connection createConnection() {
		InetSocketAddress address = new InetSocketAddress("172.21.11.133",22122);
		return new DefaultConnection(address,500,500,null);

	}
}
