/*
 * Stand-in for the streaming library's Size (stubs/: the real library is a camera, encoder and
 * RTMP device layer that is not served).
 */
package me.lake.librestreaming.model;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
