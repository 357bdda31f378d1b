/*
 * Looks up the seven header and list views by id in the activity's decor view and stores them in
 * its fields, so they are ready before doBusiness uses them. Each lookup fails with an error that
 * names the field if the view is missing or has the wrong type. unbind clears the fields and the
 * stored target; a second call throws because the target is already null.
 */
package com.priretec.goods.note.noteTopic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class NoteTopicActivity_ViewBinding implements Unbinder {
  private NoteTopicActivity target;

  @UiThread
  public NoteTopicActivity_ViewBinding(NoteTopicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteTopicActivity_ViewBinding(NoteTopicActivity target, View source) {
    this.target = target;

    target.bgView = Utils.findRequiredViewAsType(source, R.id.topic_bg_view, "field 'bgView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.topic_name, "field 'nameView'", TextView.class);
    target.describeView = Utils.findRequiredViewAsType(source, R.id.topic_describe_view, "field 'describeView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.topic_follow_count, "field 'countView'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.topic_follow_button, "field 'followBtn'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.note_topic_refresh, "field 'refreshLayout'", PullToRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.note_topic_recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteTopicActivity target = this.target;
    // The target is set to null below, so this check makes a second unbind fail loudly rather than
    // pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.nameView = null;
    target.describeView = null;
    target.countView = null;
    target.followBtn = null;
    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
