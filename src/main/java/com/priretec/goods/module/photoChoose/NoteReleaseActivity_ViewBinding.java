/*
 * Attaches the views of a NoteReleaseActivity to its fields and sends clicks on four of them to
 * its single onViewClicked method, then undoes all of it in unbind. The constructor looks up each
 * view by id under the source view and fails with an exception that names the field if the view is
 * missing or has the wrong type. The four clickable views are also kept in this object so that
 * unbind can detach their listeners after the target's fields are cleared. Unbind may run only
 * once, because a second call throws.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priretec.goods.R;

/**
 * 笔记 发布笔记
 */
public class NoteReleaseActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private NoteReleaseActivity target;

  /**
   * Kept only so that unbind can remove the click listeners; the target's own fields are nulled
   * separately.
   */
  private View rlTabView;
  private View rlLocationView;
  private View ivBackView;
  private View tvRightView;

  /**
   * Binds against the window's decor view, so the activity's layout must already be set, or every
   * required lookup fails.
   */
  @UiThread
  public NoteReleaseActivity_ViewBinding(NoteReleaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteReleaseActivity_ViewBinding(final NoteReleaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string is what appears in
    // that error; castView then checks that the view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rl_tab, "field 'rlTab' and method 'onViewClicked'");
    target.rlTab = Utils.castView(view, R.id.rl_tab, "field 'rlTab'", RelativeLayout.class);
    rlTabView = view;
    // All four clickable views share one onViewClicked, so the activity must tell them apart by
    // view id; the debouncing listener drops repeat clicks that arrive before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rlLocation' and method 'onViewClicked'");
    target.rlLocation = Utils.castView(view, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    rlLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that have no click handler are found and type-checked in a single call.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'ivTag'", ImageView.class);
    target.ivLoc = Utils.findRequiredViewAsType(source, R.id.iv_loc, "field 'ivLoc'", ImageView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before the work starts, so a
    // repeated call fails at the null check.
    NoteReleaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound field is null, so activity code that runs later must not use
    // these views.
    target.rlTab = null;
    target.rlLocation = null;
    target.recycleView = null;
    target.tvTopic = null;
    target.tvTip = null;
    target.tvLocation = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.ivTag = null;
    target.ivLoc = null;
    target.et = null;

    // Detaching the listeners means the views no longer hold the anonymous listeners, which
    // capture the activity.
    rlTabView.setOnClickListener(null);
    rlTabView = null;
    rlLocationView.setOnClickListener(null);
    rlLocationView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
