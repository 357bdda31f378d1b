/*
 * Binds ConcernFragment's two view fields by id from the given root view.
 * Utils.findRequiredViewAsType fails at bind time if either view is missing or has the wrong type.
 * unbind clears both fields again.
 */
package com.priretec.goods.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class ConcernFragment_ViewBinding implements Unbinder {
  private ConcernFragment target;

  @UiThread
  public ConcernFragment_ViewBinding(ConcernFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConcernFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call finds null and throws
    // instead of running twice.
    this.target = null;

    target.recycleView = null;
    target.refreshLayout = null;
  }
}
