/*
 * A JzvdStd player that loops. onAutoCompletion lets the base class run its completion handling
 * first, then calls startVideo, so a finished clip starts playing again instead of stopping.
 */
package com.priretec.goods.module.photoChoose.videoplay;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

@SuppressWarnings("all")
public class JZVideoPlayerStandardLoopVideo extends JzvdStd {

    public JZVideoPlayerStandardLoopVideo(Context context) {
        super(context);
    }

    public JZVideoPlayerStandardLoopVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        startVideo();
    }




}
