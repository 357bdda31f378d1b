/*
 * Binds TagShopListFragment's recycleView and listRefresh fields to views found by id in the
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

public class TagShopListFragment_ViewBinding implements Unbinder {
  private TagShopListFragment target;

  @UiThread
  public TagShopListFragment_ViewBinding(TagShopListFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagShopListFragment target = this.target;
    // target is cleared by the first unbind, so calling it again throws; each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.listRefresh = null;
  }
}
