/*
 * Static file helpers with no shared state: deleting a tree, copying an asset out, naming files
 * from a path or the clock, and writing bitmaps through one saveBitmap path. I/O failures come
 * back as false rather than as thrown exceptions.
 */
package com.veldarel.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class Util_File {

    public static boolean hasSDCardMounted() {
        // Only the read-write mounted state counts; media mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so one path handles files and folders; children go
        // first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result of delete is not checked, so callers get no sign of whether the file went.
        file.delete();
    }

    /**
     * Copies assets/assetName to destDir/destName; false when the asset cannot be read.
     */
    public static boolean copyFileFormAssets(Context context, String assetName, String destDir, String destName) {
        File dir = new File(destDir);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the output
        // fails and false is returned.
        dir.mkdirs();
        // Try-with-resources closes both streams, in reverse order, even when the copy fails part
        // way.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(dir, destName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * "a/b/code.png" gives "code"; a name without a dot is returned as it is.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole;
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The time to the millisecond, for unique file names, e.g. "20231201153045123".
     */
    public static String getFileNameWithFineTime() {
        // Locale.US keeps the digits ASCII on any device; two calls within the same millisecond
        // return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static boolean saveBitmapWithPng(String path, Bitmap bitmap) {
        // PNG is lossless, so compress ignores the quality of 100.
        return saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveBitmapWithJPG(String path, int quality, Bitmap bitmap) {
        // compress takes a quality from 0 to 100; this value is passed through unchecked.
        return saveBitmap(path, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    private static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A recycled bitmap cannot be compressed, so it is refused before any file is touched.
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // The encoder's own result is returned, so a false from compress also reaches the
            // caller; by then FileOutputStream has already created or emptied the file at path.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
