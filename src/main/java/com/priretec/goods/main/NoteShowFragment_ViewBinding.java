/*
 * Looks up the required ll_main view in the given root and stores it in the fragment's llMain
 * field; unbind clears that field and drops the target reference.
 */
package com.priretec.goods.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class NoteShowFragment_ViewBinding implements Unbinder {
  private NoteShowFragment target;

  @UiThread
  public NoteShowFragment_ViewBinding(NoteShowFragment target, View source) {
    this.target = target;

    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteShowFragment target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
  }
}
