/*
 * Binds UpdateVideoCoverActivity's annotated fields and click handler for ButterKnife. The
 * two-argument constructor looks each view up by ID under the source view, casts it and stores it
 * on the activity. The back and confirm views are also routed to onViewClicked. The one-argument
 * form uses the window's decor view as the search root. unbind clears the activity's fields and
 * detaches both click listeners, and it may run only once.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class UpdateVideoCoverActivity_ViewBinding implements Unbinder {
  private UpdateVideoCoverActivity target;

  /**
   * The click views are kept so unbind can remove their listeners after the activity's fields are
   * nulled.
   */
  private View ivBackClickTarget;
  private View tvRightClickTarget;

  @UiThread
  public UpdateVideoCoverActivity_ViewBinding(UpdateVideoCoverActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateVideoCoverActivity_ViewBinding(final UpdateVideoCoverActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClickTarget = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so one rapid double tap cannot finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'imgCover'", ImageView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateVideoCoverActivity target = this.target;
    // Nulling target first makes any second unbind throw instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.imgCover = null;
    target.recyclerview = null;

    // The listeners hold the activity, so they are removed here.
    ivBackClickTarget.setOnClickListener(null);
    ivBackClickTarget = null;
    tvRightClickTarget.setOnClickListener(null);
    tvRightClickTarget = null;
  }
}
