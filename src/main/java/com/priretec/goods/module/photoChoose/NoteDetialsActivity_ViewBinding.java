/*
 * Binds the topbar and llMain fields of NoteDetialsActivity to views by id and clears them on
 * unbind. The one-argument constructor searches the window's decor view. A missing view or a view
 * of the wrong type fails at bind time, and calling unbind a second time throws
 * IllegalStateException.
 */
package com.priretec.goods.module.photoChoose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;

public class NoteDetialsActivity_ViewBinding implements Unbinder {
  private NoteDetialsActivity target;

  @UiThread
  public NoteDetialsActivity_ViewBinding(NoteDetialsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteDetialsActivity_ViewBinding(NoteDetialsActivity target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", Topbar.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteDetialsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.llMain = null;
  }
}
