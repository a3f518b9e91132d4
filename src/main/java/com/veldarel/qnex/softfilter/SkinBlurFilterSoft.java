/*
 * Applies a box blur to the luma plane of each frame, which is the first width*height bytes of
 * origin, and copies the rest of the frame over untouched.
 */
package com.veldarel.qnex.softfilter;

import android.content.Context;

import me.lake.librestreaming.filter.softvideofilter.BaseSoftVideoFilter;

/**
 * 美颜: smooths the picture by averaging each luma pixel with its neighbours within RADIUS;
 * colour is kept as it is.
 */
public class SkinBlurFilterSoft extends BaseSoftVideoFilter {

    private static final int RADIUS = 2;

    public SkinBlurFilterSoft(Context context) {
    }

    @Override
    public boolean onFrame(byte[] origin, byte[] target, long presentationTimeMs, int sequenceNum) {
        int width = SIZE_WIDTH;
        int height = SIZE_HEIGHT;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0;
                int count = 0;
                // The window is clipped at the frame edges, so with RADIUS 2 a corner pixel
                // averages 9 values and an inner pixel averages 25.
                for (int dy = Math.max(0, y - RADIUS); dy <= Math.min(height - 1, y + RADIUS); dy++) {
                    for (int dx = Math.max(0, x - RADIUS); dx <= Math.min(width - 1, x + RADIUS); dx++) {
                        // & 0xff reads the byte as a value from 0 to 255 instead of a signed
                        // value.
                        sum += origin[dy * width + dx] & 0xff;
                        count++;
                    }
                }
                target[y * width + x] = (byte) (sum / count);
            }
        }
        System.arraycopy(origin, width * height, target, width * height, origin.length - width * height);
        return true;
    }
}
