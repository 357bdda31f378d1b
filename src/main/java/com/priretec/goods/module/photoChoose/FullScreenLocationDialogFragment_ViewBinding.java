/*
 * Butter Knife binding created by ButterKnife.bind for FullScreenLocationDialogFragment. The
 * constructor looks up each view id in the inflated layout and assigns it, already cast, to the
 * matching fragment field. unbind clears those fields and the stored target, so it may run only
 * once.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FullScreenLocationDialogFragment_ViewBinding implements Unbinder {
  private FullScreenLocationDialogFragment target;

  @UiThread
  public FullScreenLocationDialogFragment_ViewBinding(FullScreenLocationDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // requested type.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.listRefresh = Utils.findRequiredViewAsType(source, R.id.list_refresh, "field 'listRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenLocationDialogFragment target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.ivSearch = null;
    target.tvCancel = null;
    target.recycleView = null;
    target.listRefresh = null;
  }
}
