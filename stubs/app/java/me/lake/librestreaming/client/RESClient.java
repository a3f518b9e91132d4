/*
 * Stand-in for the streaming library's client (stubs/). The real one drives the camera, the
 * encoders and an RTMP push: a device and a network peer that are not rebuilt here. This one
 * checks what it is asked, keeps the state and reports through the listeners; it opens no
 * connection.
 */
package me.lake.librestreaming.client;

import android.graphics.SurfaceTexture;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.lake.librestreaming.core.listener.RESConnectionListener;
import me.lake.librestreaming.core.listener.RESVideoChangeListener;
import me.lake.librestreaming.filter.softaudiofilter.BaseSoftAudioFilter;
import me.lake.librestreaming.filter.softvideofilter.BaseSoftVideoFilter;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.Size;

public class RESClient {

    private static final Pattern RTMP_ADDRESS = Pattern.compile("rtmp://([^/:\\s]+)(:\\d+)?/\\S+");

    private RESConfig config;
    private RESConnectionListener connectionListener;
    private RESVideoChangeListener videoChangeListener;
    private BaseSoftAudioFilter softAudioFilter;
    private BaseSoftVideoFilter softVideoFilter;
    private boolean streaming;
    private boolean flashLightOn;
    private boolean frontCamera;
    private float zoomPercent;

    /** False when the configuration lacks a positive size or frame rate. */
    public boolean prepare(RESConfig resConfig) {
        if (resConfig == null || resConfig.getTargetVideoSize() == null
                || resConfig.getTargetVideoSize().getWidth() <= 0
                || resConfig.getTargetVideoSize().getHeight() <= 0 || resConfig.getVideoFPS() <= 0) {
            return false;
        }
        config = resConfig;
        return true;
    }

    public Size getVideoSize() {
        return config.getTargetVideoSize();
    }

    public String getVertion() {
        // A fixed text, not the library's version string.
        return "stand-in";
    }

    public void setConnectionListener(RESConnectionListener listener) {
        connectionListener = listener;
    }

    public void setVideoChangeListener(RESVideoChangeListener listener) {
        videoChangeListener = listener;
    }

    public void setSoftAudioFilter(BaseSoftAudioFilter filter) {
        softAudioFilter = filter;
    }

    public BaseSoftAudioFilter acquireSoftAudioFilter() {
        return softAudioFilter;
    }

    /**
     * Does nothing, and acquire takes no lock here; the library's acquire locks the filter until
     * this release.
     */
    public void releaseSoftAudioFilter() {
    }

    public void setSoftVideoFilter(BaseSoftVideoFilter filter) {
        if (filter != null) {
            filter.onInit(config.getTargetVideoSize().getWidth(), config.getTargetVideoSize().getHeight());
        }
        softVideoFilter = filter;
    }

    public BaseSoftVideoFilter acquireSoftVideoFilter() {
        return softVideoFilter;
    }

    /** Reports 0 for a well-formed rtmp:// address, -1 otherwise. */
    public void startStreaming() {
        // Only checks the form of the address and opens no connection, where the library connects
        // to the server and reports that outcome.
        boolean ok = config.getRtmpAddr() != null && RTMP_ADDRESS.matcher(config.getRtmpAddr()).matches();
        streaming = ok;
        if (connectionListener != null) {
            connectionListener.onOpenConnectionResult(ok ? 0 : -1);
        }
    }

    /** Reports the close only when a stream was open. */
    public void stopStreaming() {
        if (streaming) {
            streaming = false;
            if (connectionListener != null) {
                connectionListener.onCloseConnectionResult(0);
            }
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    public String getServerIpAddr() {
        Matcher matcher = RTMP_ADDRESS.matcher(String.valueOf(config.getRtmpAddr()));
        return matcher.matches() ? matcher.group(1) : null;
    }

    public void startPreview(SurfaceTexture surfaceTexture, int visualWidth, int visualHeight) {
        if (videoChangeListener != null) {
            // Opens no camera; it only reports the configured size.
            videoChangeListener.onVideoSizeChanged(getVideoSize().getWidth(), getVideoSize().getHeight());
        }
    }

    public void updatePreview(int visualWidth, int visualHeight) {
    }

    public void stopPreview(boolean releaseTexture) {
    }

    public boolean toggleFlashLight() {
        flashLightOn = !flashLightOn;
        // Always true and touches no camera; the library reports whether the flash could be
        // switched.
        return true;
    }

    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    public boolean swapCamera() {
        frontCamera = !frontCamera;
        return true;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** The zoom from 0 (none) to 1 (the most). */
    public boolean setZoomByPercent(float targetPercent) {
        zoomPercent = Math.max(0f, Math.min(1f, targetPercent));
        return true;
    }

    public float getZoomPercent() {
        return zoomPercent;
    }

    public void destroy() {
        streaming = false;
        connectionListener = null;
    }
}
