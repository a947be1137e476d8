/*
 * Holds a text body for use as an in-memory upload source. It exposes the body's byte size, the
 * fixed extension "text", and a new stream over its bytes on each request.
 */
package com.tellelio.hdyh.fastdfs.util;

import java.io.InputStream;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 随机生成文本内容
 */
public class RandomTextFile {
    
    private String text;
    
    private InputStream inputStream;
    
    private long fileSize;
    
    private String fileExtName = "text";
   
    
    public RandomTextFile(){
        // Thirty characters drawn at random from the given character set.
        this.text = RandomStringUtils.random(30, "762830abdcefghijklmnopqrstuvwxyz0991822-");
        // The size is the byte length in Config.DEFAULT_CHARSET, not the character count.
        this.fileSize = TestUtils.getTextLength(text);
        
    }
    public RandomTextFile(String text){
        this.text = text;
        this.fileSize = TestUtils.getTextLength(text);
    }
    
    public String getText() {
        return text;
    }
    
    public InputStream getInputStream() {
        // Each call makes a new stream starting at the beginning of the text, so an earlier
        // consumed stream has no effect.
        this.inputStream = TestUtils.getTextInputStream(text);
        return inputStream;
    }
    public long getFileSize() {
        return fileSize;
    }
    public String getFileExtName() {
        return fileExtName;
    }
    
    public byte[] toByte() {
        return text.getBytes(Config.DEFAULT_CHARSET);
    }

}
