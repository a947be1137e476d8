/*
 * Session-held store of verification codes keyed by a caller-chosen key. putValue stores each code
 * together with its creation time in milliseconds, and getValue returns the code only while it is
 * younger than timeOut seconds, returning an empty string otherwise. Expired entries are not
 * deleted by getValue; they stay until removeValue or setCodes replaces them.
 */
package com.tellelio.hdyh.bean;

import com.tellelio.core.session.SessionInfo;

import java.util.HashMap;

/**
 *
 * 验证码操作
 *
 */
public class ValidateCode extends SessionInfo {

    /**
     * Lifetime of a code in seconds, compared with whole seconds of age in getValue; the default
     * of 300 is five minutes.
     */
    private long timeOut = 300;
    HashMap<String, HashMap<String, String>> codes = new HashMap<String, HashMap<String, String>>();

    /**
     * 放入验证码
     * @param key
     * @param value
     */
    public void putValue(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", value);
        // The time is stored as a decimal string and parsed back with Long.valueOf in getValue.
        map.put("createTime", String.valueOf(System.currentTimeMillis()));
        codes.put(key, map);
    }

    /**
     * 根据key取出验证码
     * @param key
     * @return
     */
    public String getValue(String key) {
        String temp = "";
        HashMap<String, String> map = codes.get(key);
        if (map != null && map.size() > 0) {
            long timeLength = System.currentTimeMillis()
                    - Long.valueOf(map.get("createTime"));
            // The age is truncated to whole seconds: at 299,999 ms, 299 - 300 < 0 and the code is
            // returned; at 300,000 ms, 300 - 300 = 0 and "" is returned.
            if (timeLength / 1000 - timeOut < 0) {
                temp = map.get("code");
            }
        }
        return temp;
    }

    /**
     * 根据key删除验证码
     * @param key
     * @return
     */
    public HashMap<String, String> removeValue(String key) {
        return codes.remove(key);
    }

    /**
     * 获取所有验证码
     * @return
     */
    public HashMap<String, HashMap<String, String>> getCodes() {
        // Returns the live map, so a caller's changes to it change the stored codes.
        return codes;
    }

    /**
     * 设置所有验证码
     * @param codes
     */
    public void setCodes(HashMap<String, HashMap<String, String>> codes) {
        this.codes = codes;
    }

    /**
     * 获取验证码有效时间
     * @return
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * 设置有效时间
     * @param timeOut
     */
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }
}
