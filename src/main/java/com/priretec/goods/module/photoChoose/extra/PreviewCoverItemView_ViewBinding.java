/*
 * Wires and releases the two view fields of PreviewCoverItemView. The constructor looks them up by
 * id and assigns them, and unbind clears them again; unbind can succeed only once per binding.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.priretec.goods.views.XCRoundRectImageView;

public class PreviewCoverItemView_ViewBinding implements Unbinder {
  private PreviewCoverItemView target;

  @UiThread
  public PreviewCoverItemView_ViewBinding(PreviewCoverItemView target) {
    // Uses the item itself as the root to search, since its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public PreviewCoverItemView_ViewBinding(PreviewCoverItemView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is of another type; the quoted field name appears in
    // that error.
    target.img_cover = Utils.findRequiredViewAsType(source, R.id.img_preview_cover, "field 'img_cover'", XCRoundRectImageView.class);
    target.imgSelected = Utils.findRequiredViewAsType(source, R.id.img_cover_selected, "field 'imgSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewCoverItemView target = this.target;
    // A second unbind call fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_cover = null;
    target.imgSelected = null;
  }
}
