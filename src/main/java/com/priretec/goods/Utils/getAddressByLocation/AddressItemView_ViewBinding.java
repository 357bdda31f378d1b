/*
 * Links AddressItemView's addressName and addressDetail fields to the TextViews in its inflated
 * layout, and unbind clears those links again.
 */
package com.priretec.goods.Utils.getAddressByLocation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class AddressItemView_ViewBinding implements Unbinder {
  private AddressItemView target;

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target) {
    this(target, target);
  }

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or is not a TextView, so a
    // layout change fails at bind time rather than later.
    target.addressName = Utils.findRequiredViewAsType(source, R.id.text_address_name, "field 'addressName'", TextView.class);
    target.addressDetail = Utils.findRequiredViewAsType(source, R.id.text_address_detail, "field 'addressDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressItemView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressName = null;
    target.addressDetail = null;
  }
}
