/*
 * Binds the views of VideoReleaseActivity's layout to the activity's fields. It sends clicks on
 * five of them (rl_tab, rl_location, rl_good, iv_back, tv_right) to the activity's onViewClicked.
 * The constructor looks up each id under a root view and casts it to the field's type. For each
 * clickable view it also keeps the view in a private field, so unbind can remove that view's
 * listener after the activity's fields have been nulled. unbind can be called once only, because a
 * second call throws.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.priretec.goods.views.XCRoundRectImageView;

public class VideoReleaseActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings. unbind sets it to null, and a later unbind uses that
   * null to detect a repeat call.
   */
  private VideoReleaseActivity target;

  /**
   * The five clickable views are held here as well as in the activity, so unbind can still reach
   * them after it has cleared the activity's fields.
   */
  private View view7f0904f8;

  private View view7f0904f1;

  private View view7f0904f0;

  private View view7f090253;

  private View view7f090688;

  @UiThread
  public VideoReleaseActivity_ViewBinding(VideoReleaseActivity target) {
    // Uses the window's decor view as the search root, so every bound id must be somewhere in the
    // activity's window view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoReleaseActivity_ViewBinding(final VideoReleaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source. The description string names
    // the field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.rl_tab, "field 'rlTab' and method 'onViewClicked'");
    target.rlTab = Utils.castView(view, R.id.rl_tab, "field 'rlTab'", RelativeLayout.class);
    view7f0904f8 = view;
    // Every clickable view shares the activity's single onViewClicked handler, which has to tell
    // them apart by v's id. DebouncingOnClickListener filters out rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rlLocation' and method 'onViewClicked'");
    target.rlLocation = Utils.castView(view, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    view7f0904f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_good, "field 'rlGood' and method 'onViewClicked'");
    target.rlGood = Utils.castView(view, R.id.rl_good, "field 'rlGood'", RelativeLayout.class);
    view7f0904f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are found and cast in one step. They are not kept in a private
    // field, because they have no listener to detach later.
    target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    view7f090688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivTag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'ivTag'", ImageView.class);
    target.ivLoc = Utils.findRequiredViewAsType(source, R.id.iv_loc, "field 'ivLoc'", ImageView.class);
    target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
    target.xcRoundRectImageView = Utils.findRequiredViewAsType(source, R.id.roundImagview, "field 'xcRoundRectImageView'", XCRoundRectImageView.class);
    target.ivGood = Utils.findRequiredViewAsType(source, R.id.iv_good, "field 'ivGood'", ImageView.class);
    target.tvGood = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'tvGood'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoReleaseActivity target = this.target;
    // Checking target and then clearing it makes a second unbind throw IllegalStateException
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTab = null;
    target.rlLocation = null;
    target.rlGood = null;
    target.tvTopic = null;
    target.tvTip = null;
    target.tvLocation = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.ivTag = null;
    target.ivLoc = null;
    target.et = null;
    target.xcRoundRectImageView = null;
    target.ivGood = null;
    target.tvGood = null;

    // Detaching the listeners means the views no longer hold the anonymous listeners, each of
    // which references the activity.
    view7f0904f8.setOnClickListener(null);
    view7f0904f8 = null;
    view7f0904f1.setOnClickListener(null);
    view7f0904f1 = null;
    view7f0904f0.setOnClickListener(null);
    view7f0904f0 = null;
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f090688.setOnClickListener(null);
    view7f090688 = null;
  }
}
