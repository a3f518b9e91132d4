/*
 * Stand-in for the streaming library's video-size listener (stubs/).
 */
package me.lake.librestreaming.core.listener;

public interface RESVideoChangeListener {
    void onVideoSizeChanged(int width, int height);
}
