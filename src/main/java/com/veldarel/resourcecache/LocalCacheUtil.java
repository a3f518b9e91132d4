/*
 * Stores bitmaps as PNG files in one cache directory, reads them back, and fills the shared
 * MemoryCacheUtil on each disk hit. The constructor picks the directory once and creates it.
 * getBitmap, saveBitmap and clearCache all work under that directory, with MD5Encoder.encode(url)
 * as the file name, so each URL maps to one file. Two helpers also report storage paths: mount
 * points from the mount command and a temporary cache path.
 */
package com.veldarel.resourcecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.veldarel.common.Util_File;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocalCacheUtil {
    Context context;
    //本地储存地址
    private String cacheDir = null;
    private MemoryCacheUtil memoryCacheUtil;

    public LocalCacheUtil(Context context, MemoryCacheUtil memoryCacheUtil) {
        this.context = context.getApplicationContext();
        File externalDir = context.getExternalFilesDir("resourceCache");
        cacheDir = externalDir != null ? externalDir.getAbsolutePath() : null;
        if (TextUtils.isEmpty(cacheDir)) {
            // Falls back to the internal cache directory when there is no external path.
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        File dirFile = new File(cacheDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        this.memoryCacheUtil = memoryCacheUtil;
    }

    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String key = MD5Encoder.encode(url);
            File file = new File(cacheDir, key);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A failed decode gives null, which addBitmapToMemoryCache rejects, so null is
                // returned and memory is left unchanged.
                memoryCacheUtil.addBitmapToMemoryCache(url, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置bitmap
     *
     * @param url
     * @param bitmap
     */
    public void saveBitmap(String url, Bitmap bitmap) {
        try {
            String key = MD5Encoder.encode(url);
            File file = new File(cacheDir, key);
            // Recreates the directory if it no longer exists, since it is otherwise created only
            // in the constructor.
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            try (FileOutputStream os = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes
                // the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 尝试得到外置扩展SD卡的挂载点
    public List<String> getExtSDCardPath() {
        List<String> paths = new ArrayList<String>();
        try {
            Runtime rt = Runtime.getRuntime();
            // Reads the mount output line by line and keeps only lines mentioning extSdCard. From
            // each, it takes the second space-separated field as the mount point if that is a
            // directory, so "dev /mnt/extSdCard vfat" yields /mnt/extSdCard. Any exception ends
            // the scan and returns the paths found so far.
            Process proc = rt.exec("mount");
            InputStream mountOutput = proc.getInputStream();
            //返回进程的标准输出流。
            InputStreamReader isr = new InputStreamReader(mountOutput);
            //输入流读取器，在这里用来读取process。
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains("extSdCard"))
                    continue;
                String[] arr = line.split(" ");
                String path = arr[1];
                File file = new File(path);
                if (file.isDirectory()) {
                    paths.add(path);
                }
            }
            isr.close();
        } catch (Exception e) {
        }
        return paths;
    }

    public String getInnerSDCardPath() {
        String dst = null;
        // Uses the external cache directory plus TempCaches when external storage is mounted or
        // built in, and the internal cache directory otherwise; the path is not created here.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable()) {
            File f = context.getExternalCacheDir();
            String path = f.getAbsolutePath();
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            dst = path + "TempCaches";
        } else {
            dst = context.getCacheDir().getAbsolutePath();
        }
        return dst;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        if (!TextUtils.isEmpty(cacheDir)) {
            Util_File.deleteFile(cacheDir);
        }
    }
}
