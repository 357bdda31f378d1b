package com.priretec.goods;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's MediaStore in the tests: one row per file listed in images or videos, by
 * _ID 1, 2, ... (a query for one Uri gives that row), newest first.
 */
public class Gallery extends ContentProvider {
    public static final List<File> images = new ArrayList<>();
    public static final List<File> videos = new ArrayList<>();

    /** Empties the gallery and puts it on the device. */
    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture and returns its MediaStore Uri. */
    public static Uri addImage(File file) {
        images.add(file);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(images.size()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION});
        List<File> files = uri.getPath().contains("/video/") ? videos : images;
        for (int i = files.size(); i > 0; i--) {
            File f = files.get(i - 1);
            if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(i))) {
                rows.addRow(new Object[]{i, f.getAbsolutePath(), f.getName(), f.getName(), i, f.length(), 3000});
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/png";
    }

    /** A row for the file named in _data; its Uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<File> files = uri.getPath().contains("/video/") ? videos : images;
        files.add(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        return Uri.withAppendedPath(uri, String.valueOf(files.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
