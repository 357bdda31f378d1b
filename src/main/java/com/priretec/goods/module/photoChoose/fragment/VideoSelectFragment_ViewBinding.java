/*
 * Copies a VideoSelectFragment's video player and RecyclerView from an inflated view tree into its
 * fields, and sets them back to null on unbind.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;

public class VideoSelectFragment_ViewBinding implements Unbinder {
    private VideoSelectFragment target;

    @UiThread
    public VideoSelectFragment_ViewBinding(VideoSelectFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is absent or the view has another type,
        // so the layout must contain both views.
        target.jzvdStd = Utils.findRequiredViewAsType(source, R.id.jz_video, "field 'jzvdStd'", JzvdStd.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoSelectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Because target is cleared before the fields, a second unbind call fails the check above
        // and throws.
        this.target = null;

        target.jzvdStd = null;
        target.recyclerView = null;
    }
}
