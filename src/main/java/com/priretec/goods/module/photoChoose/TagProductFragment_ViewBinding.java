/*
 * Binds TagProductFragment's recycleView and listRefresh fields to views found by id in the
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

public class TagProductFragment_ViewBinding implements Unbinder {
  private TagProductFragment target;

  @UiThread
  public TagProductFragment_ViewBinding(TagProductFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagProductFragment target = this.target;
    // Because the first call clears target, a repeated unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.listRefresh = null;
  }
}
