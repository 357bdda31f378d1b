/*
 * Binds AlbumFragment's grid and preview fields from an inflated view and clears them again on
 * unbind.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.hyphenate.helpdesk.easeui.photoview.PhotoView;

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    @UiThread
    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or has
        // another type, so layout mismatches surface here.
        target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        target.ivLast = Utils.findRequiredViewAsType(source, R.id.iv_last, "field 'ivLast'", PhotoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumFragment target = this.target;
        // Because target is nulled right after this check, a second unbind throws instead of
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycleView = null;
        target.ivLast = null;
    }
}
