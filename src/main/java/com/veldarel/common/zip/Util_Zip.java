package com.veldarel.common.zip;

import android.text.TextUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 解压工具 on zip4j.
 */
public class Util_Zip {

    /**
     * Unzips zipPath into destDir; an empty password means none.
     */
    public static void unZipFiles(String zipPath, String destDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
            zipFile.setPassword(password);
        }
        zipFile.extractAll(destDir);
    }
}
