/*
 * Assigns the activity's tab bar and content frame from its layout, and clears both on unbind. The
 * one-argument constructor searches the whole window, so it works only after the activity has set
 * its content view.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

/**
 * Binds the tab bar and the fragment container into PhotoChooseActivity.
 */
public class PhotoChooseActivity_ViewBinding implements Unbinder {
  private PhotoChooseActivity target;

  @UiThread
  public PhotoChooseActivity_ViewBinding(PhotoChooseActivity target) {
    // Uses the window's decor view as the search root, which contains the content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoChooseActivity_ViewBinding(PhotoChooseActivity target, View source) {
    this.target = target;

    // A missing id or wrong view class throws here, so both views are required in the layout.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoChooseActivity target = this.target;
    // unbind may run only once; the second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.flContent = null;
  }
}
