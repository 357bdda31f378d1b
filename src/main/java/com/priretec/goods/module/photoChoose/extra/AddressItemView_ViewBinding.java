/*
 * Assigns the two text views of the location row from the row's own view tree, and clears them on
 * unbind. Both lookups are required, so a layout without either id fails at bind time.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

/**
 * Binds the location row's name and place texts into AddressItemView.
 */
public class AddressItemView_ViewBinding implements Unbinder {
  private AddressItemView target;

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target) {
    // The view binds to itself: it is both the object whose fields are filled and the root
    // searched for the ids.
    this(target, target);
  }

  @UiThread
  public AddressItemView_ViewBinding(AddressItemView target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind throw instead of running again.
    this.target = null;

    target.tv_name = null;
    target.tv_location = null;
  }
}
