/*
 * Stand-in for the streaming library's audio filter type (stubs/): a filter gets each block of
 * 16-bit little-endian PCM and writes its output into target.
 */
package me.lake.librestreaming.filter.softaudiofilter;

public abstract class BaseSoftAudioFilter {

    /** @return true when target holds the filtered samples, false to keep origin. */
    public abstract boolean onFrame(byte[] origin, byte[] target, long presentationTimeMs, int sequenceNum);
}
