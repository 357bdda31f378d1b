/*
 * Captures views as bitmaps, saves bitmaps as PNG files in a fixed external-storage folder, and
 * converts bitmaps to and from Base64 text. The static capture helpers either copy a view's
 * drawing cache or draw the view into a new ARGB_8888 bitmap. The instance method saveBitmap uses
 * the Context passed to the constructor for toasts, the media store and the scanner broadcast, and
 * reports back through the optional listener. The Base64 pair forms a round trip: bitmapToBase64
 * writes JPEG bytes that base64ToBitmap can decode back into a bitmap.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapUtils {

    /**
     * Computed once when the class loads. Every saved path is this folder plus the caller's file
     * name appended as given, so any extension must be part of that name.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Alc/";

    private Context context;
    private OnSaveFinishListener onSaveFinishListener;


    public SaveBitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is disabled, so the returned
     * bitmap stays usable after the cache is released.
     */
    public static Bitmap getBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        //构建绘图缓存
        v.buildDrawingCache();
        //创建一个bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());

        //销毁掉，节约不需要的内存
        v.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * 设置监听
     *
     * @param onSaveFinishListener
     */
    public void setOnSaveFinishListener(OnSaveFinishListener onSaveFinishListener) {
        this.onSaveFinishListener = onSaveFinishListener;
    }


    /**
     * 保存本地图片，并保存在sd卡相册目录
     *
     * @param fileName 保存后的文件名称
     * @param bitmap   保存图片
     */
    public void saveBitmap(String fileName, Bitmap bitmap) {
        // A null bitmap returns at once, with no toast and no listener call.
        if (bitmap == null) {
            return;
        }
        Log.e("saveBitmap", "2");
        File file = new File(SDPATH);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders of the target folder.
            file.mkdirs();
        }
        try {
            Log.e("saveBitmap", "3");
            FileOutputStream out = new FileOutputStream(SDPATH + fileName);
            // PNG is lossless, so Android ignores the quality value 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            ToastUtils.showToast(context.getApplicationContext(), "保存成功" + SDPATH + fileName);
            Log.e("saveBitmap", "保存成功" + SDPATH + fileName);


            // The listener fires on both the success path and the failure path, so callers can use
            // it to end a waiting state whatever the outcome.
            if (onSaveFinishListener != null) {
                onSaveFinishListener.onSaveFinish();
            }

            try {
                // Also registers the saved file in the system image store so it appears in the
                // gallery. A missing file here is only logged, and the scanner broadcast below
                // still runs.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(SDPATH + fileName).getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + SDPATH + fileName)));

        } catch (Exception e) {
            // Any failure while opening, compressing or writing lands here. The listener is called
            // before the failure toast is shown.
            e.printStackTrace();
            if (onSaveFinishListener != null) {
                onSaveFinishListener.onSaveFinish();
            }

            ToastUtils.showToast(context, "保存失败");
            Log.e("saveBitmap", "保存失败" + e);
        }

    }


    /**
     * 获取WebView生成的图片
     */
    public static Bitmap getWebViewBitmap(WebView webView) {
        // Example: a content height of 1000 at scale 2.5 gives a bitmap 2500 pixels high, which is
        // the full scaled page rather than only the visible part.
        float scale = webView.getScale();//webView缩放的比例
        int h = (int) (webView.getContentHeight() * scale);//webView高度

        Bitmap webViewBitmap = Bitmap.createBitmap(webView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(webViewBitmap);
        webView.draw(canvas);//将webView中的画布内容移至canvas对象的webViewBitmap中，下面就可以对该webViewBitmap进行操作了
        return webViewBitmap;
    }


    /*
     * 获取ScrollView生成的图片
     */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        // The height is the sum of the children's heights, so the bitmap covers the whole
        // scrollable content and not just the visible window.
        int h = 0;
        Bitmap bitmap = null;
        //画布高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // Before layout, the width or the summed height is zero, and the method then returns null
        // instead of creating a bitmap.
        if (scrollView.getWidth() > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap getLinearLayoutBitmap(LinearLayout linearLayout) {
        int height = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++)
            height += linearLayout.getChildAt(i).getHeight();
        // There is no zero check here: a width or summed child height of zero makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(linearLayout.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        linearLayout.draw(canvas);
        return bitmap;
    }

    /**
     * 将bitmap编码为Base64数据
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or after an IOException. Otherwise the result is JPEG at
        // quality 100, encoded with Base64.DEFAULT, which splits the output into lines.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                //Base64编码
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Base64数据解码成Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * Called by every saveBitmap call that passes the null check, whether the save succeeded or
     * failed.
     */
    public interface OnSaveFinishListener {
        void onSaveFinish();
    }
}
