/*
 * Looks up three views by id under the given root and assigns them to the fragment's fields, then
 * clears those fields on unbind. Each lookup is the required variant, so the constructor fails if
 * an id is absent or the view has another type.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.priretec.goods.module.imageTag.TagImageView;

/**
 * Binds the image and its tag layer into ImageTagFragment.
 */
public class ImageTagFragment_ViewBinding implements Unbinder {
  private ImageTagFragment target;

  @UiThread
  public ImageTagFragment_ViewBinding(ImageTagFragment target, View source) {
    this.target = target;

    // mainLayout, image and tagContent must already be inflated under source when this runs.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", FrameLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.tagContent = Utils.findRequiredViewAsType(source, R.id.tag_content, "field 'tagContent'", TagImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageTagFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the fragment outlive its views without holding them.
    target.mainLayout = null;
    target.image = null;
    target.tagContent = null;
  }
}
