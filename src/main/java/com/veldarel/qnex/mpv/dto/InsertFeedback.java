/*
 * Carries the fields of one feedback submission as a plain mutable bean. Every field starts null
 * and is only set or read through its paired accessor, with no validation or defaults.
 */
package com.veldarel.qnex.mpv.dto;

import java.io.Serializable;

public class InsertFeedback implements Serializable {

    private String fbDomain;

    private String fbEmail;

    private String fbPath;

    private String fbInfo;

    /**
     * Held as Integer rather than int, so an unset flag stays null instead of reading as 0, and
     * callers that unbox it must handle that.
     */
    private Integer type;

    /**
     * 获取意见终端
     */
    public String getFbDomain() {
        return this.fbDomain;
    }

    /**
     * 设置意见终端
     *
     * @param fbDomain 意见终端
     */
    public void setFbDomain(String fbDomain) {
        this.fbDomain = fbDomain;
    }

    /**
     * 获取邮箱账号
     */
    public String getFbEmail() {
        return this.fbEmail;
    }

    /**
     * 设置邮箱账号
     *
     * @param fbEmail 邮箱账号
     */
    public void setFbEmail(String fbEmail) {
        this.fbEmail = fbEmail;
    }

    /**
     * 获取意见描述
     */
    public String getFbInfo() {
        return this.fbInfo;
    }


    /**
     * 设置意见描述
     *
     * @param fbInfo 意见描述
     */
    public void setFbInfo(String fbInfo) {
        this.fbInfo = fbInfo;
    }

    /**
     * 获取是否上传图片标示
     */
    public Integer getType() {
        return this.type;
    }

    /**
     * 设置是否上传图片标示
     *
     * @param type 是否上传图片标示
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public String getFbPath() {
        return fbPath;
    }

    /**
     * Stores the path exactly as given; nothing here checks it or ties it to type.
     */
    public void setFbPath(String fbPath) {
        this.fbPath = fbPath;
    }
}
