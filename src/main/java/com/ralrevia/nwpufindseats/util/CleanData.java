/*
 * Deletes the plain files directly inside the app's private files directory and leaves
 * subdirectories alone; when listFiles returns null the method does nothing.
 */
package com.ralrevia.nwpufindseats.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用的本地数据
 */
public class CleanData {

    /** 删除离线下载保存在 /data/data/包名/files 下的文件 */
    public static void cleanFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
