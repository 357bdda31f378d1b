package com.priretec.goods.Utils.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.priretec.goods.Utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files into the pictures folder, where the gallery finds them.
 */
public class ImgFileUtils {

    /**
     * Returns the saved file's path, or null when the file could not be written.
     */
    public static String saveImageToAlbum(Context context, Bitmap bitmap) {
        File file = MediaUtils.getOutputMediaFile(MediaUtils.MEDIA_TYPE_IMAGE);
        if (file == null) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the new file, so it shows up in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
