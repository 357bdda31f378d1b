/*
 * Binds TagLocationFragment's recycleView and listRefresh fields to views found by id in the
 * inflated layout, failing when either is absent or of another type. unbind sets both fields and
 * its own target reference back to null.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TagLocationFragment_ViewBinding implements Unbinder {
  private TagLocationFragment target;

  @UiThread
  public TagLocationFragment_ViewBinding(TagLocationFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagLocationFragment target = this.target;
    // The first call clears target, so a second unbind finds null and throws; each binding must be
    // unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.listRefresh = null;
  }
}
