/*
 * Reads the default display's metrics through the window manager and returns one dimension in
 * pixels. Both methods run the same lookup and differ only in which field they return.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 获取屏幕长宽
     * @param mContext
     *
     */
    public static int getWidth(Context mContext){
        int width;
        WindowManager manager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics=new DisplayMetrics();
        // getMetrics fills in the display size in pixels. Only widthPixels is returned here;
        // getHeight below returns heightPixels instead.
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width=outMetrics.widthPixels;
        int height=outMetrics.heightPixels;

        return width;
    }

    public static int getHeight(Context mContext){
        int width;
        WindowManager manager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics=new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width=outMetrics.widthPixels;
        int height=outMetrics.heightPixels;

        return height;
    }

}
