/*
 * Creates uniquely named image and video files in an "image" folder under the public Pictures
 * directory, turns them into URIs that can be handed to other apps, and pulls thumbnail frames
 * from videos on background threads. Both frame tasks open the source through setDataSource and
 * grab one or more frames. Each frame is shrunk to 480×480 by resizeBitmap and written as JPEG
 * into a new file from getOutputMediaFile. The tasks then release the retriever and pass the
 * result to a listener on the UI thread. The static file field is shared state: each call to
 * getOutputMediaFile that gets past its checks overwrites it, so it points at the newest file.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaUtils {

    /**
     * Type codes accepted by getOutputMediaFile and getOutputMediaFileUri; any other value makes
     * getOutputMediaFile return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Last file named by getOutputMediaFile; it is overwritten on each call that gets past the
     * type check and left unchanged when that method returns null.
     */
    public static File file;

    public static Uri getOutputMediaFileUri(Context context, int type){
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider",
                    getOutputMediaFile(type));
        }else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    /**
     * Returns a File object for a new name; apart from the folder, nothing is written to disk
     * here. With a stamp of 123456789 and MEDIA_TYPE_IMAGE the result is
     * Pictures/image/IMG_123456789.jpg. Returns null when the folder cannot be created or the type
     * matches neither constant.
     */
    public static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "image");
        /**
         * 判断文件夹是否存在,如果不存在则创建文件夹
         */
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates missing parent folders; a false result means no file can be
            // placed, so callers get null.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // nanoTime keeps names distinct between calls made in quick succession, but it counts from
        // an arbitrary origin rather than the wall clock, so names do not sort by date across
        // restarts.
        String stamp = System.nanoTime()+"";
        // Create a media file name
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + stamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + stamp + ".mp4");
        } else {
            return null;
        }
        // Recorded before returning so other code can read the latest path from the static field.
        file = mediaFile;
        return mediaFile;
    }

    /**
     * Returns at once; the frame is read in the background, and the listener is called on the UI
     * thread with the returned file whenever it is not null.
     */
    public static void getImageForVideo(String path,OnLoadVideoImageListener listener) {
        LoadVideoImageTask loadVideoImageTask = new LoadVideoImageTask(listener);
        loadVideoImageTask.execute(path);
    }

    /**
     * An AsyncTask instance can be executed only once, so getImageForVideo builds a new task for
     * every request.
     */
    public static class LoadVideoImageTask extends AsyncTask<String, Integer,File>{

        private OnLoadVideoImageListener listener;

        public LoadVideoImageTask(OnLoadVideoImageListener listener) {
            this.listener = listener;
        }

        @Override
        protected File doInBackground(String... strings) {

            Bitmap bitmap = null;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Only the first argument is used; execute must be given at least one path.
            String url = strings[0];

            // A null result means onPostExecute calls no listener.
            if (!setDataSource(retriever, url)) {
                return null;
            }

        /*
         * 获取当前位置的帧图片
         * 这个函数可以接收一个long值作为参数，表示要获取的帧图片对应的时间
         * 要注意一点，传递的long大小不能大于视频的时长
         * */
            bitmap = retriever.getFrameAtTime();
            File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (file != null && file.exists()){
                file.delete();
            }
            // Writing happens only when both a frame and a target file exist; otherwise the file
            // object is returned unwritten, or null.
            if(bitmap != null && file != null) {
                try {
                    // Scales to exactly 480×480 without keeping the aspect ratio; a 1920×1080
                    // frame is scaled by 0.25 horizontally and about 0.444 vertically.
                    bitmap = resizeBitmap(480, 480, bitmap);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // JPEG quality 60 of 100 trades detail for a smaller thumbnail file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        out.flush();
                    } finally {
                        // Closing in finally keeps the stream from staying open when compress or
                        // flush throws.
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Frees the retriever's native resources once the frame is saved; errors from release
            // are only logged.
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (listener != null && file != null){
                listener.onLoadImage(file);
            }
        }
    }

    /**
     * Starts a background task that saves one frame per whole second of the video; the listener
     * always receives a list, which is empty when nothing could be read.
     */
    public static void getMultiImageForVideo(String path,OnLoadMultiVideoImageListener listener){
        LoadMultiVideoImageTask loadVideoImageTask = new LoadMultiVideoImageTask(listener);
        loadVideoImageTask.execute(path);
    }

    public static class LoadMultiVideoImageTask extends AsyncTask<String, Integer,List<String>>{

        private OnLoadMultiVideoImageListener listener;

        public LoadMultiVideoImageTask(OnLoadMultiVideoImageListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            Bitmap bitmap = null;
            List<String> imageList = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String url = strings[0];

            if (!setDataSource(retriever, url)) {
                return imageList;
            }

        /*
         * 获取当前位置的帧图片
         * 这个函数可以接收一个long值作为参数，表示要获取的帧图片对应的时间
         * 要注意一点，传递的long大小不能大于视频的时长
         * */
            long durationMs = 0;
            try {
                // extractMetadata gives the duration in milliseconds as text. If it is missing or
                // not a number, parseLong throws NumberFormatException, durationMs stays 0 and the
                // single-frame branch below runs.
                durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Integer division drops the fraction: 3500 ms gives frames at 1 s, 2 s and 3 s, while
            // anything under 1000 ms gives 0 and falls to the else branch.
            long seconds = durationMs / 1000;
            if(seconds>0){
                for(int i=1;i<=seconds;i++){
                    // getFrameAtTime takes microseconds, so second i becomes i × 1,000,000; the
                    // long literal makes the product long so it cannot overflow int.
                    long timeUs = i*1000L*1000;
                    try {
                        // The one-argument form picks the nearest sync frame, so neighbouring
                        // seconds can yield the same picture.
                        bitmap = retriever.getFrameAtTime(timeUs);
                        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                        if (file.exists()){
                            file.delete();
                        }

                        bitmap = resizeBitmap(480, 480, bitmap);
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        imageList.add(file.getAbsolutePath());

                    } catch (Exception e) {
                        // Any failure ends the loop, whether from a missing frame, a missing file
                        // or a write error, so the list keeps only the frames saved before it, in
                        // time order.
                        e.printStackTrace();
                        break;
                    }
                }
            }else{

                try {
                    // With no usable duration a single frame is taken at the position the
                    // retriever picks by default.
                    bitmap = retriever.getFrameAtTime();
                    File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                    if (file.exists()){
                        file.delete();
                    }
                    bitmap = resizeBitmap(480, 480, bitmap);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    imageList.add(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached on every path except a failed setDataSource, which has already released the
            // retriever.
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
            return imageList;
        }

        @Override
        protected void onPostExecute(List<String> imageList) {
            super.onPostExecute(imageList);
            if (listener != null){
                listener.onLoadImage(imageList);
            }
        }
    }

    /*
     * 根据本地或者网络Uri，提供相应的MediaMetadataRetriever.setDataSource方法。
     * A source that can't be opened releases the retriever and gives false.
     * */
    private static boolean setDataSource(MediaMetadataRetriever retriever, String url) {
        try {
            // Any URL starting with http, https included, goes through the network overload with
            // an empty header map; every other string is treated as a local path.
            if (url.startsWith("http")) {
                //网络视频
                retriever.setDataSource(url, new HashMap());
            } else {
                //本地视频
                retriever.setDataSource(url);
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            try { retriever.release(); } catch (Exception ex) { ex.printStackTrace(); }
            return false;
        }
    }

    /**
     * Scales width and height by separate factors, so the output has the requested size whatever
     * the input's shape; 960×540 to 480×480 uses 0.5 and about 0.889. The true flag turns on
     * filtering for smoother scaling.
     */
    public static Bitmap resizeBitmap(float newWidth, float newHeight, Bitmap bitmap) {
        // 创建一个新的矩阵用于缩放
        Matrix matrix = new Matrix();
        // 缩放矩阵
        matrix.postScale(newWidth /bitmap.getWidth(), newHeight /bitmap.getHeight());
        // 生成新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(),bitmap.getHeight(), matrix, true);
        return resizedBitmap;

    }

    /**
     * Receives the saved thumbnail from LoadVideoImageTask on the UI thread.
     */
    public interface OnLoadVideoImageListener{
        void onLoadImage(File file);
    }

    /**
     * Receives the absolute paths of the saved frames in time order; the list can be empty.
     */
    public interface OnLoadMultiVideoImageListener{
        void onLoadImage(List<String> fileList);
    }

}
