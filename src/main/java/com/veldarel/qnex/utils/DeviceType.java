/*
 * Pairs each device kind with a display name and a numeric code, and maps a code back to its name.
 */
package com.veldarel.qnex.utils;

public enum DeviceType {
    //网页浏览器
    WEBBROWSER("WebBrowser", 0),
    //WIN PC
    PC_WIN("Win PC", 1),
    //Android Pad
    PAD_ANDROID("Pad_Android", 2),
    //ios Pad
    PAD_IOS("iPad", 3),
    //Android 手机
    PHONE_ANDROID("Phone_Android", 4),
    //IOS 手机
    IPHONE("iphone", 5),
    //Windows Phone
    WINPHONE("WinPhone", 6),
    //其他
    OTHER("Other", 9999);

    private String name;
    private int type;

    private DeviceType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Scans the constants in order and returns the name of the first one whose code matches; an
     * unknown code such as 7 gives null.
     */
    public static String getName(int type) {
        for (DeviceType deviceType : DeviceType.values()) {

            if (deviceType.getType() == type) {
                return deviceType.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes the enum constant shared by the whole process, so later getName(int) lookups return
     * the new name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
