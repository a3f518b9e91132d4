/*
 * Models a response envelope for live streaming rooms: a message, a numeric return code and a list
 * of room entries, each a MsgBodyBean. Every member is a plain getter/setter pair with no logic.
 * The field names and types must match the data they are filled from, and any field absent from
 * that data keeps its default of null or 0.0.
 */
package com.veldarel.qnex.mpv.dto;

import java.io.Serializable;
import java.util.List;

public class LiveStreamingDto implements Serializable {

    private String msg;
    /**
     * Declared as double, so comparing it with an integer code works by value; for example, a
     * stored 1.0 equals 1.
     */
    private double rtnCode;
    /**
     * Stays null, not empty, when never set, so callers iterating it must check for null first.
     */
    private List<MsgBodyBean> msgBody;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public double getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(double rtnCode) {
        this.rtnCode = rtnCode;
    }

    public List<MsgBodyBean> getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(List<MsgBodyBean> msgBody) {
        this.msgBody = msgBody;
    }

    /**
     * Static nested, so it can be created without an outer LiveStreamingDto instance; each element
     * of msgBody is one of these.
     */
    public static class MsgBodyBean {

        private String address;
        private String webPreviewAddr;
        private String liveName;
        /**
         * state and type are doubles like rtnCode, so an unset value reads as 0.0 and cannot be
         * told apart from a real zero.
         */
        private double state;
        private double type;
        private String userName;
        private String liveId;
        private String userId;
        private String key;
        /**
         * Typed as a wildcard list, so readers get Object elements and must cast them; the getter
         * and setter pass the list reference through unchanged.
         */
        private List<?> unControIdList;
        private List<?> orgIdAndEquipmentIdList;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getWebPreviewAddr() {
            return webPreviewAddr;
        }

        public void setWebPreviewAddr(String webPreviewAddr) {
            this.webPreviewAddr = webPreviewAddr;
        }

        public String getLiveName() {
            return liveName;
        }

        public void setLiveName(String liveName) {
            this.liveName = liveName;
        }

        public double getState() {
            return state;
        }

        public void setState(double state) {
            this.state = state;
        }

        public double getType() {
            return type;
        }

        public void setType(double type) {
            this.type = type;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getLiveId() {
            return liveId;
        }

        public void setLiveId(String liveId) {
            this.liveId = liveId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<?> getUnControIdList() {
            return unControIdList;
        }

        public void setUnControIdList(List<?> unControIdList) {
            this.unControIdList = unControIdList;
        }

        public List<?> getOrgIdAndEquipmentIdList() {
            return orgIdAndEquipmentIdList;
        }

        public void setOrgIdAndEquipmentIdList(List<?> orgIdAndEquipmentIdList) {
            this.orgIdAndEquipmentIdList = orgIdAndEquipmentIdList;
        }
    }
}
