package com.priretec.goods.Utils;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Snapshots a laid-out view, the static form of PraiseResultActivity.getViewBp.
 */
public class ShotScreenUtils {

    /**
     * The view is measured again at its current width and height and laid out at its current
     * position, so the bitmap has its on-screen size. A view not laid out yet (size 0) throws.
     */
    public static Bitmap getViewBp(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout((int) v.getX(), (int) v.getY(), (int) v.getX() + v.getMeasuredWidth(), (int) v.getY() + v.getMeasuredHeight());
        // The pixels are copied out before the cache is disabled and destroyed.
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache(), 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();
        return bmp;
    }
}
