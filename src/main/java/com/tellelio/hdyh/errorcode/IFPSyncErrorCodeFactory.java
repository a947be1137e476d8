/*
 * Error code factory whose init installs a new empty errorMap; systemConf and logicId are only
 * stored and returned through their accessors here.
 */
package com.tellelio.hdyh.errorcode;

import com.tellelio.core.base.SystemConf;
import com.tellelio.core.errorcode.AbstractErrorCodeFactory;

import java.util.HashMap;

public class IFPSyncErrorCodeFactory extends AbstractErrorCodeFactory {
    private SystemConf systemConf;
    private String logicId;

    /**
     * 初始化
     */
    public void init() {
        // Calling init again replaces the map, discarding any codes already added.
        errorMap = new HashMap<String, String>();
    }

    public String getLogicId() {
        return logicId;
    }

    public void setLogicId(String logicId) {
        this.logicId = logicId;
    }

    public SystemConf getSystemConf() {
        return systemConf;
    }

    public void setSystemConf(SystemConf systemConf) {
        this.systemConf = systemConf;
    }
}
