/*
 * Fills the fragment's pager and two tab fields from views found by id under a given root, and
 * unbind clears them again. Each lookup fails if its view is missing or of another type. unbind
 * may run only once, because the target is dropped before the fields are set to null.
 */
package com.priretec.goods.note;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;

public class MainNoteFragmant_ViewBinding implements Unbinder {
  private MainNoteFragmant target;

  @UiThread
  public MainNoteFragmant_ViewBinding(MainNoteFragmant target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_note_view_page, "field 'viewPager'", ViewPager.class);
    target.leftView = Utils.findRequiredViewAsType(source, R.id.main_note_view_one, "field 'leftView'", TextView.class);
    target.rightView = Utils.findRequiredViewAsType(source, R.id.main_note_view_two, "field 'rightView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainNoteFragmant target = this.target;
    // A second unbind, or one after the bindings were cleared, throws instead of touching a
    // released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.leftView = null;
    target.rightView = null;
  }
}
