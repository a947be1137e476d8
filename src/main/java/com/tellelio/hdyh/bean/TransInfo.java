/*
 * Serializable holder for a transaction code, a transaction id, and two access times kept as long
 * values. The constructor sets the code, the id and the current access time, while the last access
 * time starts at 0 until a caller sets it; every field has a plain getter and setter.
 */
package com.tellelio.hdyh.bean;

import java.io.Serializable;

public class TransInfo implements Serializable {

    private String transCode;

    private String transId;

    private long currentAccessTime;

    /**
     * Stays 0 until setLastAccessTime is called, because the constructor does not set it.
     */
    private long lastAccessTime = 0;

    public TransInfo(String transCode, String transId,long currentAccessTime){
        this.transCode = transCode;
        this.transId =transId;
        this.currentAccessTime = currentAccessTime;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public long getCurrentAccessTime() {
        return currentAccessTime;
    }

    public void setCurrentAccessTime(long currentAccessTime) {
        this.currentAccessTime = currentAccessTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }
}
