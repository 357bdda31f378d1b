/*
 * Reads the device's shared media store on a background thread and hands the results to a callback
 * on that same worker thread, not the UI thread. For images, rows are read oldest-first by date
 * added and then reversed to give newest-first. splitFolder then groups the images by their parent
 * directory name. A first folder holds the whole list, and each further folder is created on first
 * sight of its directory name. Videos are returned as one flat list with no grouping or sorting.
 */
package com.priretec.goods.module.photoChoose;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.priretec.goods.module.photoChoose.bean.FolderBean;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.LocalVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public  class ImageModel {

    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorting by DATE_ADDED ascending and reversing later yields newest-first; a null
                // cursor leaves the list empty, so the callback still gets one folder holding an
                // empty list.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor mCursor = mContentResolver.query(mImageUri,
                        new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media._ID},
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED);

                ArrayList<ImageBean> mImageBeen = new ArrayList<>();


                while (mCursor != null && mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    //获取图片名称
                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    //获取图片时间
                    long time = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                    // 封装实体
                    mImageBeen.add(new ImageBean(path, time, name, false));
                }

               if (mCursor != null) {
                   mCursor.close();
               }

                //按时间排序
                Collections.reverse(mImageBeen);

                //解析文件夹
                callback.onSuccess(splitFolder(mImageBeen));

            }
        }).start();
    }

    /**
     * Unlike the image loader, this passes a null projection (all columns) and no sort order, so
     * rows arrive in the provider's default order.
     */
    public static void loadVideoForSDCard(final Context content,final  VideoDataCallback callback){

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver =  content.getContentResolver();
                Cursor  cursor = mContentResolver.query(videoUri,
                        null,
                        null,
                        null, null);

                ArrayList<LocalVideoBean> videoPaths  = new ArrayList<LocalVideoBean>();
                while (cursor != null && cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent,
                    // which would end the worker thread before the callback runs.
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Duration is read as an int and widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    LocalVideoBean videoBean = new LocalVideoBean(displayName,size, path, duration,false);
                    videoPaths.add(videoBean);
                }

                if (cursor != null) {
                    cursor.close();
                }
                callback.onSuccess(videoPaths);
            }
        }).start();


    }

    /**
     * 按文件夹拆分图片
     *
     * @param images 所有图片
     * @return 文件夹集合
     */
    private static ArrayList<FolderBean> splitFolder(ArrayList<ImageBean> images) {
        // The first folder wraps the same list that was passed in, so it keeps the newest-first
        // order and is present even when there are no images.
        ArrayList<FolderBean> folders = new ArrayList<>();
        folders.add(new FolderBean("全部图片", images));
        if (images == null || images.isEmpty()) {
            return folders;
        }

        int size = images.size();

        for (int i = 0; i < size; i++) {
            String path = images.get(i).getPath();
            // Images whose folder name comes back empty stay only in the first folder.
            String fold = getFolderName(path);
            if (TextUtils.isEmpty(fold)) {
                continue;
            }
            // Folders are keyed by the last directory name alone, so two directories both named
            // Camera under different parents merge into one folder.
            FolderBean folder = getFolder(fold, folders);
            folder.addImage(images.get(i));
        }
        return folders;
    }

    /**
     * 根据图片路径获取图片文件夹名称
     */
    private static String getFolderName(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Example: "/storage/emulated/0/DCIM/Camera/a.jpg" splits to [..., "DCIM", "Camera",
            // "a.jpg"] and yields "Camera"; "/a.jpg" splits to ["", "a.jpg"] and yields "", so
            // that image is skipped.
            String[] split = path.split(File.separator);
            if (split.length >= 2) {
                return split[split.length - 2];
            }
        }
        return "";
    }

    /**
     * 获取当前文件夹Bean，如果不存在，就新建一个文件夹
     */
    private static FolderBean getFolder(String fold, List<FolderBean> folders) {
        // Linear search by name; a miss appends a new folder at the end, so folder order follows
        // first appearance in the newest-first image list.
        if (folders != null && !folders.isEmpty()) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                FolderBean folder = folders.get(i);
                if (fold.equals(folder.getName())) {
                    return folder;
                }
            }
        }

        FolderBean newFolder = new FolderBean(fold);
        folders.add(newFolder);
        return newFolder;
    }

    /**
     * Called once per load, on the loader's worker thread.
     */
    public interface DataCallback {
        void onSuccess(ArrayList<FolderBean> imageFolderList);
    }

    public interface   VideoDataCallback {
        void onSuccess(ArrayList<LocalVideoBean>  videoList);
    }


}
