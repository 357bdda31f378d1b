/*
 * Butter Knife binding created by ButterKnife.bind for FullScreenTagDialogFragment. The
 * constructor resolves each of the eight view ids from the inflated layout and assigns them, cast
 * to their declared types, into the fragment's fields. unbind nulls the same fields and drops the
 * target reference, after which the fragment's callbacks see null views. The binding therefore
 * lives only from onCreateView to onDestroyView, and calling unbind twice throws rather than
 * repeating the clearing.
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
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class FullScreenTagDialogFragment_ViewBinding implements Unbinder {
  private FullScreenTagDialogFragment target;

  @UiThread
  public FullScreenTagDialogFragment_ViewBinding(FullScreenTagDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tagRecycleView = Utils.findRequiredViewAsType(source, R.id.tagRecycleView, "field 'tagRecycleView'", RecyclerView.class);
    target.typeRecycleView = Utils.findRequiredViewAsType(source, R.id.typeRecycleView, "field 'typeRecycleView'", RecyclerView.class);
    target.tvNoTopic = Utils.findRequiredViewAsType(source, R.id.tv_no_topic, "field 'tvNoTopic'", TextView.class);
    target.rlNoTopic = Utils.findRequiredViewAsType(source, R.id.rl_no_topic, "field 'rlNoTopic'", RelativeLayout.class);
    target.textNoTag = Utils.findRequiredViewAsType(source, R.id.text_no_tag, "field 'textNoTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenTagDialogFragment target = this.target;
    // Guards against a second unbind; target is cleared before the fields so this check catches
    // any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, code in the fragment that reads a bound view must expect null.
    target.etSearch = null;
    target.ivSearch = null;
    target.tvCancel = null;
    target.tagRecycleView = null;
    target.typeRecycleView = null;
    target.tvNoTopic = null;
    target.rlNoTopic = null;
    target.textNoTag = null;
  }
}
