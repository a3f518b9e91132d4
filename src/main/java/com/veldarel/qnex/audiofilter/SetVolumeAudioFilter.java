package com.veldarel.qnex.audiofilter;

import me.lake.librestreaming.filter.softaudiofilter.BaseSoftAudioFilter;

/**
 * 音量: scales each 16-bit little-endian PCM sample by the volume scale (0 mutes, 1 keeps),
 * clipping at the sample range.
 */
public class SetVolumeAudioFilter extends BaseSoftAudioFilter {

    private volatile float volumeScale = 1.0f;

    public void setVolumeScale(float scale) {
        volumeScale = scale;
    }

    @Override
    public boolean onFrame(byte[] origin, byte[] target, long presentationTimeMs, int sequenceNum) {
        float scale = volumeScale;
        for (int i = 0; i + 1 < origin.length; i += 2) {
            int sample = (short) ((origin[i] & 0xff) | (origin[i + 1] << 8));
            int scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * scale)));
            target[i] = (byte) scaled;
            target[i + 1] = (byte) (scaled >> 8);
        }
        return true;
    }
}
