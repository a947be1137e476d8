package com.tellelio.hdyh.fastdfs.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * 辅助测试类
 */
public class TestUtils {
	
    /**
     * 生成文本输入流
     *
     * @param text
     * @return
     */
    public static InputStream getTextInputStream(String text) {
        // The stream is encoded with the same charset that getTextLength uses, so the declared
        // length matches the bytes read.
        return new ByteArrayInputStream(text.getBytes(Config.DEFAULT_CHARSET));
    }

    /**
     * 获取文本长度
     *
     * @param text
     * @return
     */
    public static long getTextLength(String text) {
        // Returns bytes, not chars; for example, "abc" gives 3 in any ASCII-compatible charset.
        return text.getBytes(Config.DEFAULT_CHARSET).length;
    }

    /**
     * Returns a {@code InputStream} for the given location in the classpath.
     *
     * @param path the location in the classpath
     * @return an {@code InputStream}
     * @throws FileNotFoundException if a resource is not found
     */
    public static InputStream getFileInputStream(final String path) throws FileNotFoundException {
        return new FileInputStream(getFile(path));
    }

    /**
     * Returns a {@code File} for the given location in the classpath.
     *
     * @param path the location in the classpath
     * @return a {@code File}
     */
    public static File getFile(final String path) {
        // getResource returns null when the path is missing, which makes the next line throw
        // NullPointerException. A path without a leading "/" is resolved against this class's
        // package.
        URL url = TestUtils.class.getResource(path);
        // The URL's file part is used as is, so the result only points to a real file when the
        // resource lies on the file system rather than inside a jar.
        return new File(url.getFile());
    }

    /**
     * 私有构造函数防止实例化工具类
     */
    private TestUtils() {

    }

}
