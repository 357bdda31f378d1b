/*
 * An ImageView that clips its drawing to a rectangle with rounded corners of 12 pixels. onLayout
 * stores the view's size, and onDraw builds the clip path from that size before the image is
 * drawn, so the corners follow size changes.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundImageView extends AppCompatImageView {

    /**
     * Size cached by onLayout. It stays 0 until the first layout, so nothing is clipped before
     * then.
     */
    float width,height;

    public RoundImageView(Context context) {
        // The constructors chain, so init runs once per level, three times for this form. It only
        // sets the layer type, so repeating it gives the same result.
        this(context, null);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Canvas.clipPath is not supported under hardware acceleration before API 18, so older
        // devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = this.getWidth();
        height = this.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped for views too small to hold the corners.
        if(width >= 12 && height > 12){
            Path path = new Path();

            // Each corner is a quadratic curve whose control point is the true corner. For
            // example, the top-right corner runs from (width-12, 0) to (width, 12) and bends
            // toward (width, 0).
            path.moveTo(12, 0);
            path.lineTo(width - 12, 0);
            path.quadTo(width, 0, width, 12);
            path.lineTo(width, height-12);
            path.quadTo(width, height, width-12, height);
            path.lineTo(12, height);
            path.quadTo(0, height, 0, height-12);
            path.lineTo(0, 12);
            path.quadTo(0, 0, 12, 0);

            // The clip must be set before super.onDraw so that the image is drawn inside it.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
