/*
 * Stand-in for the streaming library's picture filter type (stubs/): a filter gets each NV21
 * frame (a width x height luma plane, then interleaved chroma) and writes its output to target.
 */
package me.lake.librestreaming.filter.softvideofilter;

public abstract class BaseSoftVideoFilter {
    protected int SIZE_WIDTH;
    protected int SIZE_HEIGHT;

    public void onInit(int width, int height) {
        SIZE_WIDTH = width;
        SIZE_HEIGHT = height;
    }

    /** @return true when target holds the filtered frame, false to keep origin. */
    public abstract boolean onFrame(byte[] origin, byte[] target, long presentationTimeMs, int sequenceNum);
}
