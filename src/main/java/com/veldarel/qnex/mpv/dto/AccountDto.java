/*
 * Serializable holder for one user's details. userName, realName and orgNameList have getters
 * only, so they are read as received. The remaining fields also have setters, so they can be
 * edited before the object is sent back.
 */
package com.veldarel.qnex.mpv.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 用户详情 (selectUserDetail); its fields are also the body of updateUserDetailInfo.
 */
public class AccountDto implements Serializable {

    /**
     * The only image field; like every field here it is null until received or set.
     */
    private String userHead;
    private String userName;
    private String realName;
    private String userNameDefined;
    private String idCardNumber;
    private String email;
    private String mobilePhone;
    /**
     * getOrgNameList returns this very list, not a copy, so changes a caller makes to it change
     * this object; it is null when no list was received.
     */
    private List<String> orgNameList;

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    /**
     * There is no setter, so userName is read-only here; profile edits go through userNameDefined.
     */
    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserNameDefined() {
        return userNameDefined;
    }

    public void setUserNameDefined(String userNameDefined) {
        this.userNameDefined = userNameDefined;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public List<String> getOrgNameList() {
        return orgNameList;
    }
}
