/*
 * Finds the RecyclerView and SmartRefreshLayout of a TagAlreadyBuyFragment under the given source
 * view and stores them in its fields; unbind clears them and may run only once.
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

public class TagAlreadyBuyFragment_ViewBinding implements Unbinder {
  private TagAlreadyBuyFragment target;

  @UiThread
  public TagAlreadyBuyFragment_ViewBinding(TagAlreadyBuyFragment target, View source) {
    this.target = target;

    // Throws if either id is missing or has the wrong type.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagAlreadyBuyFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.listRefresh = null;
  }
}
