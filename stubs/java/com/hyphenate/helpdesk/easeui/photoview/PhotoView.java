// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: its
// photo view. Its caller uses it as a plain ImageView (size, long click, Glide target), so the
// stand-in adds nothing to ImageView.
package com.hyphenate.helpdesk.easeui.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
