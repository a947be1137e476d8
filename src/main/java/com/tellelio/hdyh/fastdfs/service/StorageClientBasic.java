/*
 * A Spring component that overrides the Fastdfs bean methods to build a chain: a connection pool
 * with 500 ms timeouts, a tracker manager with one tracker address read from FDFS_TRACKER, a
 * tracker client, and an append-capable storage client on top. The injected storageClient backs
 * the three file operations. upload sends a local file to group1 and turns any failure into
 * ActionException. download loads the whole remote file into memory, then writes it to a local
 * path. delete uploads pig.jpg from the working directory and then deletes that same stored file.
 */
package com.tellelio.hdyh.fastdfs.service;

import com.github.tobato.fastdfs.conn.FdfsConnectionPool;
import com.github.tobato.fastdfs.conn.PooledConnectionFactory;
import com.github.tobato.fastdfs.conn.TrackerConnectionManager;
import com.github.tobato.fastdfs.domain.StorePath;
import com.github.tobato.fastdfs.proto.storage.DownloadByteArray;
import com.github.tobato.fastdfs.service.AppendFileStorageClient;
import com.github.tobato.fastdfs.service.DefaultAppendFileStorageClient;
import com.github.tobato.fastdfs.service.DefaultTrackerClient;
import com.github.tobato.fastdfs.service.TrackerClient;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.log.Trace;
import com.tellelio.hdyh.fastdfs.Fastdfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class StorageClientBasic extends Fastdfs {
    private static Logger LOGGER = LoggerFactory.getLogger(StorageClientBasic.class);
    // Declared before storageClient so it is injected before the tracker bean below reads it.
    @Value("${FDFS_TRACKER}")
    private String trackerServer;
    /**
     * Shared by upload, download and delete, so each of them depends on the tracker chain defined
     * by the bean methods below.
     */
    @Autowired
    protected AppendFileStorageClient storageClient;

    @Override
    @Bean
    public FdfsConnectionPool fdfsConnectionPool() {
        final PooledConnectionFactory factory = new PooledConnectionFactory();
        // Connect and socket-read timeouts are both 500 ms, so an unresponsive tracker or storage
        // server fails a call after half a second.
        factory.setConnectTimeout(500);
        factory.setSoTimeout(500);
        return new FdfsConnectionPool(factory);
    }

    @Override
    @Bean
    public TrackerConnectionManager trackerConnectionManager(FdfsConnectionPool fdfsConnectionPool) {
        final TrackerConnectionManager trackerConnectionManager =
                new TrackerConnectionManager(fdfsConnectionPool);
        final List<String> trackerList = new ArrayList<String>();

        // Only one tracker is listed (host:port from the setting FDFS_TRACKER), so tracker lookups
        // have no fallback if this address is unreachable.
        trackerList.add(trackerServer);
        trackerConnectionManager.setTrackerList(trackerList);
        // initTracker runs after setTrackerList because it works from the list that was just set.
        trackerConnectionManager.initTracker();
        return trackerConnectionManager;
    }

    @Override
    @Bean
    public TrackerClient trackerClient() {
        return new DefaultTrackerClient();
    }

    @Override
    @Bean
    public AppendFileStorageClient storageClient(TrackerClient trackerClient) {
        DefaultAppendFileStorageClient storageClient = new DefaultAppendFileStorageClient();
        // The storage client asks this tracker client which storage server to use for each
        // operation.
        storageClient.setTrackerClientService(trackerClient);
        return storageClient;
    }
    public StorePath upload(String filePath) throws Exception {

        File file = new File(filePath);
        InputStream is = new FileInputStream(file);
        // The extension is the text after the last dot in the bare file name, so "dir/report.pdf"
        // gives "pdf". A name with no dot gives the whole name, because lastIndexOf returns -1 and
        // substring then starts at 0.
        String extendName = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
        StorePath path = null;
        try {
            // The group is fixed to group1, and the size sent is the file's length on disk.
            path=storageClient.uploadFile("group1", is, file.length(), extendName);
        } catch (Exception e) {
            // The cause is only logged here; callers receive a plain ActionException.
            Trace.log("FORMAT",3,"文件服务器上传失败：{}",e.getMessage());
            throw new ActionException("上传失败");
        } finally {
            // The stream is closed whether the upload succeeded or threw.
            is.close();
        }
        // A null result is also treated as a failure, so callers never receive a null StorePath.
        if(path==null){
            throw new ActionException("文件服务器上传失败");
        }
        return path;
    }

    public void download(String group,String path,String fileName) throws Exception {
        LOGGER.info("##下载文件..##");
        DownloadByteArray callback = new DownloadByteArray();
        // DownloadByteArray gathers the entire file into memory before anything is written
        // locally.
        byte[] content = storageClient.downloadFile(group,path,callback);
        File dFile = new File(fileName);
        LOGGER.info("下载文件={}",dFile.getPath());
        // An existing file at fileName is overwritten.
        try (OutputStream os = new FileOutputStream(dFile)) {
            os.write(content);
            os.flush();
        }
    }
    public void delete() throws Exception {
        LOGGER.info("##上传文件..##");
        File file = new File("pig.jpg");
        String extendName = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
        StorePath path;
        try (InputStream is = new FileInputStream(file)) {
            // With a null group the tracker chooses where to store the file. pig.jpg is resolved
            // against the process working directory.
            path = storageClient.uploadFile(null, is, file.length(),extendName);
        }
        LOGGER.info("上传文件 result={}",path);

        LOGGER.info("##删除主文件..##");
        // Deletes the stored file using the group and path returned by the upload above.
        storageClient.deleteFile(path.getGroup(), path.getPath());

        LOGGER.info("##删除从文件..##");
    }

}
