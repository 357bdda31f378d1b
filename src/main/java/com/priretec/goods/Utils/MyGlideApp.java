package com.priretec.goods.Utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.priretec.goods.R;

@GlideModule
public class MyGlideApp extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // the screens keep their own tags (positions, ids) on the images Glide loads into
        ViewTarget.setTagId(R.id.glide_tag);
    }
}
