package com.veldarel.common;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF stream; getImage() gives its first frame. The decoding is Glide's GIF decoder.
 */
public class GifOpenHelper {

    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    });

    /**
     * Returns the decoder's status: GifDecoder.STATUS_OK, or a format or read error.
     */
    public int read(InputStream is) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return decoder.read(bytes.toByteArray());
        } catch (IOException e) {
            return GifDecoder.STATUS_OPEN_ERROR;
        }
    }

    /**
     * The first frame, or null when the GIF could not be read.
     */
    public Bitmap getImage() {
        if (decoder.getFrameCount() <= 0) {
            return null;
        }
        decoder.resetFrameIndex();
        decoder.advance();
        return decoder.getNextFrame();
    }
}
