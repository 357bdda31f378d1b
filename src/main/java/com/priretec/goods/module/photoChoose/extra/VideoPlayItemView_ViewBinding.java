/*
 * Connects the eight bound views of VideoPlayItemView: the player, the content text, the
 * product-detail layout, the portrait and four action icons. The constructor looks each one up by
 * id, and unbind releases them all. The view types requested here must match both the declared
 * field types in VideoPlayItemView and the elements in its layout.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;

public class VideoPlayItemView_ViewBinding implements Unbinder {
  private VideoPlayItemView target;

  @UiThread
  public VideoPlayItemView_ViewBinding(VideoPlayItemView target) {
    // The item itself is both the target and the root that is searched, since its layout is
    // inflated into it.
    this(target, target);
  }

  @UiThread
  public VideoPlayItemView_ViewBinding(VideoPlayItemView target, View source) {
    this.target = target;

    // Each lookup throws an error naming the quoted field if the id is missing from the layout or
    // the view is of another type. A layout change therefore shows up when the item is bound, not
    // when the view is first used.
    target.jzvdStd = Utils.findRequiredViewAsType(source, R.id.jz_video, "field 'jzvdStd'", JzvdStd.class);
    target.textVideoContent = Utils.findRequiredViewAsType(source, R.id.text_video_content, "field 'textVideoContent'", TextView.class);
    target.layoutGoodDetail = Utils.findRequiredViewAsType(source, R.id.text_video_good_detail, "field 'layoutGoodDetail'", LinearLayout.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_user_head, "field 'imgHead'", ImageView.class);
    target.imgFavor = Utils.findRequiredViewAsType(source, R.id.img_video_favor, "field 'imgFavor'", ImageView.class);
    target.imgCollect = Utils.findRequiredViewAsType(source, R.id.icon_video_collect, "field 'imgCollect'", ImageView.class);
    target.imgComment = Utils.findRequiredViewAsType(source, R.id.img_video_comment, "field 'imgComment'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_video_share, "field 'imgShare'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, a second unbind throws at the check above. The fields are cleared so
    // the item holds no views after release.
    this.target = null;

    target.jzvdStd = null;
    target.textVideoContent = null;
    target.layoutGoodDetail = null;
    target.imgHead = null;
    target.imgFavor = null;
    target.imgCollect = null;
    target.imgComment = null;
    target.imgShare = null;
  }
}
