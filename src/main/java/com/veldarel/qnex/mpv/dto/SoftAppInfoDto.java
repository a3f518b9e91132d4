package com.veldarel.qnex.mpv.dto;

import java.io.Serializable;

/**
 * The newest release (selectSoftAppInfo): where its package lies and its date, yyyy-MM-dd.
 */
public class SoftAppInfoDto implements Serializable {

    private String packAddr;
    private String updateTime;

    public String getPackAddr() {
        return packAddr;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
