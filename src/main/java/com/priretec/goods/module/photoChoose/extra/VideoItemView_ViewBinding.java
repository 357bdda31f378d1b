/*
 * Assigns VideoItemView's cover and selection ImageViews by id when constructed and sets them back
 * to null in unbind, which can run only once per binding.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class VideoItemView_ViewBinding implements Unbinder {
  private VideoItemView target;

  @UiThread
  public VideoItemView_ViewBinding(VideoItemView target) {
    // The item view serves as its own search root.
    this(target, target);
  }

  @UiThread
  public VideoItemView_ViewBinding(VideoItemView target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is absent or the view is not an
    // ImageView.
    target.img_cover = Utils.findRequiredViewAsType(source, R.id.img_video_cover, "field 'img_cover'", ImageView.class);
    target.imgSelected = Utils.findRequiredViewAsType(source, R.id.img_cover_selected, "field 'imgSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind hit the check above.
    this.target = null;

    target.img_cover = null;
    target.imgSelected = null;
  }
}
