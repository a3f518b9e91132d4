/*
 * Stand-in for the streaming library's configuration (stubs/): the settings the app passes.
 */
package me.lake.librestreaming.model;

public class RESConfig {
    private Size targetVideoSize;
    private int videoFPS;
    private int frontCameraDirectionMode;
    private int backCameraDirectionMode;
    private String rtmpAddr;

    public static RESConfig obtain() {
        // Fields start unset here (null size, zero frame rate); the library's obtain fills in
        // defaults.
        return new RESConfig();
    }

    public Size getTargetVideoSize() {
        return targetVideoSize;
    }

    public void setTargetVideoSize(Size targetVideoSize) {
        this.targetVideoSize = targetVideoSize;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public void setFrontCameraDirectionMode(int mode) {
        this.frontCameraDirectionMode = mode;
    }

    public void setBackCameraDirectionMode(int mode) {
        this.backCameraDirectionMode = mode;
    }

    public String getRtmpAddr() {
        return rtmpAddr;
    }

    public void setRtmpAddr(String rtmpAddr) {
        this.rtmpAddr = rtmpAddr;
    }
}
