/*
 * Creates a FastDFS connection pool from a default pooled-connection factory. It also logs, at
 * debug level, the pool's counts for one address and its running totals.
 */
package com.tellelio.hdyh.fastdfs.connection;

import com.github.tobato.fastdfs.conn.FdfsConnectionPool;
import com.github.tobato.fastdfs.conn.PooledConnectionFactory;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionPool {
    protected final Logger LOGGER = LoggerFactory.getLogger(ConnectionPool.class);
    InetSocketAddress address = new InetSocketAddress("172.21.11.133",22122);
    private FdfsConnectionPool createPool(){
        return new FdfsConnectionPool(new PooledConnectionFactory());
    }
    /**
     * The address parameter hides the field of the same name. Active and idle counts are for the
     * passed address; borrowed, returned and destroyed counts are totals for the whole pool.
     */
    private void printPoolStates(String msg,InetSocketAddress address,FdfsConnectionPool pool){
        LOGGER.debug("=============={}================",msg);
        LOGGER.debug("活动连接{}",pool.getNumActive(address));
        LOGGER.debug("空闲连接{}", pool.getNumIdle(address));
        LOGGER.debug("连接获取总数统计{}",pool.getBorrowedCount());
        LOGGER.debug("连接返回总数统计{}",pool.getReturnedCount());
        LOGGER.debug("连接销毁总数统计{}",pool.getDestroyedCount());
    }
}
