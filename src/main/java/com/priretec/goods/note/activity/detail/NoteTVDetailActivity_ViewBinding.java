/*
 * Binds the three @BindView fields of NoteTVDetailActivity to views found by id in the given root,
 * and clears those fields again in unbind.
 */
package com.priretec.goods.note.activity.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class NoteTVDetailActivity_ViewBinding implements Unbinder {
  private NoteTVDetailActivity target;

  @UiThread
  public NoteTVDetailActivity_ViewBinding(NoteTVDetailActivity target) {
    // The one-argument form searches the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteTVDetailActivity_ViewBinding(NoteTVDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or is of another type.
    target.stdVideo = Utils.findRequiredViewAsType(source, R.id.tv_detail_video, "field 'stdVideo'", JzvdStd.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.tv_detail_refresh_layout, "field 'refreshLayout'", PullToRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.tv_detail_list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteTVDetailActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stdVideo = null;
    target.refreshLayout = null;
    target.listView = null;
  }
}
