package com.priretec.goods.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The error log on the SD card.
 */
public class FileSaveUtil {

    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/goods/";

    private static final long MAX_SIZE = 1024 * 1024;

    /**
     * Appends content to dir/fileName; a file grown past 1 MB is started afresh.
     */
    public static void checkFileSize(Context context, String dir, String fileName, String content) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileName);
        try (FileWriter writer = new FileWriter(file, file.length() <= MAX_SIZE)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
