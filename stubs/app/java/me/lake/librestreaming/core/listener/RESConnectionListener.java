/*
 * Stand-in for the streaming library's connection listener (stubs/).
 */
package me.lake.librestreaming.core.listener;

public interface RESConnectionListener {
    /** 0 when the connection to the RTMP server opened, anything else when it failed. */
    void onOpenConnectionResult(int result);

    void onWriteError(int errno);

    void onCloseConnectionResult(int result);
}
