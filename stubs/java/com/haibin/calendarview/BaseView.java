// Stand-in for huanghaibin_dev's CalendarView (com.haibin:calendarview), not served by any
// registry: what month and week views share: cell size, paints, the days shown and a tap selecting
// one.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = textPaint(0xFF111111);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected Paint mCurDayTextPaint = textPaint(Color.RED);
    protected Paint mSchemeTextPaint = textPaint(0xFF111111);
    protected Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CalendarView host;
    List<Calendar> items = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint,
                mSchemeTextPaint, mSelectTextPaint}) {
            paint.setTextSize(textSize);
        }
        mSelectedPaint.setColor(0xFFE8453C);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    abstract int rows();

    protected void onPreviewHook() {
    }

    protected boolean isInRange(Calendar calendar) {
        return host != null && host.isInRange(calendar);
    }

    // no intercept listener can be set on this stand-in, so no day is held back
    protected boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    boolean isSelected(Calendar calendar) {
        return host != null && host.getSelectedCalendar().key() == calendar.key();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mItemWidth = MeasureSpec.getSize(widthMeasureSpec) / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * mItemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int column = Math.min(6, (int) event.getX() / mItemWidth);
            int index = (int) event.getY() / mItemHeight * 7 + column;
            if (host != null && index >= 0 && index < items.size()) {
                // A tapped day outside the range still goes to host.select, which clamps it to the
                // range's nearest end; the library instead keeps the selection and reports the day
                // as out of range.
                host.select(items.get(index));
            }
        }
        return true;
    }
}
