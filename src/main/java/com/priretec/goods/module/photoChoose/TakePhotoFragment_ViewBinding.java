/*
 * Assigns the back button, title and preview surface of a TakePhotoFragment from a view by
 * resource id, failing when a view is missing or of the wrong type. unbind clears those fields and
 * refuses to run twice.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class TakePhotoFragment_ViewBinding implements Unbinder {
  private TakePhotoFragment target;

  @UiThread
  public TakePhotoFragment_ViewBinding(TakePhotoFragment target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'imgBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePhotoFragment target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.tvTitle = null;
    target.surfaceView = null;
  }
}
