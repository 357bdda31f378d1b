// Stand-in for Zhihu's Matisse (com.zhihu.android:matisse), not served by any registry: thumbnails
// through the served Picasso.
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        Picasso.with(context).load(uri).resize(resize, resize).centerCrop().into(imageView);
    }
}
