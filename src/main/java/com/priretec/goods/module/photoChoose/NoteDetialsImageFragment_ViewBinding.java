/*
 * Binds the ivIamge field of NoteDetialsImageFragment to the iv_iamge view inside the given root
 * and clears it on unbind. A missing view or a view of the wrong type fails during binding, and a
 * second unbind throws IllegalStateException.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class NoteDetialsImageFragment_ViewBinding implements Unbinder {
  private NoteDetialsImageFragment target;

  @UiThread
  public NoteDetialsImageFragment_ViewBinding(NoteDetialsImageFragment target, View source) {
    this.target = target;

    target.ivIamge = Utils.findRequiredViewAsType(source, R.id.iv_iamge, "field 'ivIamge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDetialsImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIamge = null;
  }
}
