/*
 * Runs once per process: stores the application Context statically for Context-free helpers such
 * as SPTools, then initialises customer service.
 */
package com.priretec.goods;

import android.app.Application;
import android.content.Context;

import com.priretec.goods.kefu.KeFuHelper;

public class GmallApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        KeFuHelper.getInstance().init(this);
    }
}
