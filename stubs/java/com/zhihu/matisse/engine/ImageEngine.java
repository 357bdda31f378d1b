// Stand-in for Zhihu's Matisse (com.zhihu.android:matisse), not served by any registry: loads a
// thumbnail into a grid cell of the chooser.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
