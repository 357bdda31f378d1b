/*
 * TextView that paints a rounded rectangle in a chosen color behind its text; loadRoundInfo sets
 * the color and corner radius used by each draw.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RoundTextView extends AppCompatTextView {

    private Context context;
    /**
     * Stays 0, which is fully transparent, until loadRoundInfo is called.
     */
    private int bgColor;
    private int cornerSize;

    public RoundTextView(Context context) {
        super(context);
        initView(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first so that super.onDraw draws the text on top of it.
        setDrawInfo(canvas);
        super.onDraw(canvas);
    }

    private void setDrawInfo(Canvas canvas){
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        RectF rectF = new RectF(0,0,this.getMeasuredWidth(),this.getMeasuredHeight());
        // Corner radius is used as given, in pixels, for both x and y.
        canvas.drawRoundRect(rectF,cornerSize,cornerSize,paint);
    }

    public void loadRoundInfo(int bgColor,int cornerSize){
        this.bgColor =bgColor;
        this.cornerSize = cornerSize;
        this.requestLayout();
    }
}
