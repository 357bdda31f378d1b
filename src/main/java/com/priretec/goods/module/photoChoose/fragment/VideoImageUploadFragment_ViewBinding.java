/*
 * Binds VideoImageUploadFragment's six annotated view fields for ButterKnife by looking each one
 * up by ID under the fragment's root view and casting it to the declared type. No click handlers
 * are bound here, because the fragment wires its own listeners in doBusiness. unbind nulls every
 * field and may run only once.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class VideoImageUploadFragment_ViewBinding implements Unbinder {
  private VideoImageUploadFragment target;

  @UiThread
  public VideoImageUploadFragment_ViewBinding(VideoImageUploadFragment target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // The tv_right view is stored as tvSelectNumber, which the fragment uses both as the count
    // label and as the next button.
    target.tvSelectNumber = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvSelectNumber'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.imgRadio = Utils.findRequiredViewAsType(source, R.id.radiobutton_img, "field 'imgRadio'", RadioButton.class);
    target.videoRadio = Utils.findRequiredViewAsType(source, R.id.radiobutton_video, "field 'videoRadio'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoImageUploadFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvSelectNumber = null;
    target.viewPager = null;
    target.radioGroup = null;
    target.imgRadio = null;
    target.videoRadio = null;
  }
}
