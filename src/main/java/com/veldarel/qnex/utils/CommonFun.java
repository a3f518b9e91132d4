/*
 * Holds shared constants and small helpers for update checks and the server address. isUpdate
 * turns both dates into day counts with setTimeToInt and compares them. getUrl prefers the address
 * held by XQApplication over the fixed domain.
 */
package com.veldarel.qnex.utils;

import com.veldarel.qnex.app.XQApplication;

public class CommonFun {
    public static final String domain = "https://mg.portal.example";
    /**
     * 离线保存硬件信息
     */
    public static final String EQUIPMENT_INFO = "equipmentInfo";

    /**
     * 获取离线用户信息
     */
    public static final String EQUIPMENT_MSG = "equipmentMsg";

    /**
     * 离线找回密码时需要的验证码
     */
    public static final String OFFLINE_CODE = "offlineCode";


    public static boolean isUpdate(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        if (setTimeToInt(s1) < setTimeToInt(s2)) {
            return true;
        }
        return false;
    }

    /**
     * Expects "year-month-day" and counts each month as 30 days and each year as 365, so
     * "2023-07-25" gives 2023*365 + 7*30 + 25 = 738630; a string without three numeric parts
     * throws.
     */
    public static int setTimeToInt(String s) {
        String[] strs = s.split("-");
        int yearDays = Integer.parseInt(strs[0]) * 365;
        int monthDays = Integer.parseInt(strs[1]) * 30;
        return (yearDays + monthDays + Integer.parseInt(strs[2]));
    }

    public static final String updateTime = "2023-07-25";

    public static String getUrl() {

        if (XQApplication.getInstance().getAddress() == null) {
            return domain;
        } else {
            return XQApplication.getInstance().getAddress();
        }


    }
}
