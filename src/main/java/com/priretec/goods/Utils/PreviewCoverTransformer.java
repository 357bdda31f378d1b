package com.priretec.goods.Utils;

import android.view.View;

/**
 * Shows the centred cover frame full size and shrinks the others, down to 80% one item away.
 */
public class PreviewCoverTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        float scale = 1f - 0.2f * Math.min(1f, Math.abs(fraction));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
