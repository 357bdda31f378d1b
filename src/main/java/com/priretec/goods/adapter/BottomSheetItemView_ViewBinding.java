/*
 * ButterKnife binding for BottomSheetItemView. The constructor finds the three TextViews by id
 * under the source view and assigns them to the target's fields. unbind clears those fields and
 * the stored target.
 */
package com.priretec.goods.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class BottomSheetItemView_ViewBinding implements Unbinder {
  private BottomSheetItemView target;

  @UiThread
  public BottomSheetItemView_ViewBinding(BottomSheetItemView target) {
    // A view binds against itself, so its own children are searched.
    this(target, target);
  }

  @UiThread
  public BottomSheetItemView_ViewBinding(BottomSheetItemView target, View source) {
    this.target = target;

    target.textCode = Utils.findRequiredViewAsType(source, R.id.text_code, "field 'textCode'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.text_address, "field 'textAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetItemView target = this.target;
    // A second unbind fails at once instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCode = null;
    target.textPhone = null;
    target.textAddress = null;
  }
}
