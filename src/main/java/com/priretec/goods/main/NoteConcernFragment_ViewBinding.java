/*
 * Binds the fragment's llMain field to the R.id.ll_main view inside the given root, failing at
 * bind time if that view is missing or isn't a LinearLayout. unbind clears both the target and the
 * field, so a second call throws.
 */
package com.priretec.goods.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class NoteConcernFragment_ViewBinding implements Unbinder {
  private NoteConcernFragment target;

  @UiThread
  public NoteConcernFragment_ViewBinding(NoteConcernFragment target, View source) {
    this.target = target;

    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteConcernFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
  }
}
