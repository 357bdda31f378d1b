// Stand-in for AigeStudio's WheelPicker (cn.aigestudio.wheelpicker:WheelPicker), not served by any
// registry: a vertical wheel of items; a drag scrolls it, on release it settles on the nearest
// item.
package com.aigestudio.wheelpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * XML attributes are not read here, unlike the library, which takes item text size, colours and
 * visible item count from them; this stub always shows 5 rows of 40dp with 16sp text.
 */
public class WheelPicker extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SCROLLING = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private final int itemHeight;
    private List<?> data = new ArrayList<>();
    private boolean indicator;
    private OnWheelChangeListener listener;
    // how far the wheel has turned, in pixels: item i is centred at i * itemHeight
    private int offset;
    private float lastY;
    private boolean dragged;
    private ValueAnimator settle;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF888888);
        selectedPaint.set(textPaint);
        selectedPaint.setColor(Color.BLACK);
        indicatorPaint.setStrokeWidth(density);
    }

    public void setData(List<?> data) {
        this.data = data;
        offset = Math.min(offset, maxOffset());
        invalidate();
    }

    public int getCurrentItemPosition() {
        return Math.min(Math.max(0, Math.round(offset / (float) itemHeight)), Math.max(0, data.size() - 1));
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f;
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        int current = getCurrentItemPosition();
        for (int i = 0; i < data.size(); i++) {
            float y = centre + i * itemHeight - offset;
            if (y > -itemHeight && y < getHeight() + itemHeight) {
                canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y + textOffset,
                        i == current ? selectedPaint : textPaint);
            }
        }
        if (indicator) {
            canvas.drawLine(0, centre - itemHeight / 2f, getWidth(), centre - itemHeight / 2f, indicatorPaint);
            canvas.drawLine(0, centre + itemHeight / 2f, getWidth(), centre + itemHeight / 2f, indicatorPaint);
        }
    }

    /** The offset that shows the last item in the middle. */
    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    private void scrollTo(int to) {
        offset = Math.min(Math.max(0, to), maxOffset());
        if (listener != null) {
            listener.onWheelScrolled(offset);
        }
        invalidate();
    }

    private void state(int state) {
        if (listener != null) {
            listener.onWheelScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                    dragged = true;
                    state(SCROLL_STATE_DRAGGING);
                }
                scrollTo(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            // On release the wheel only settles on the item nearest the current offset; the
            // library also flings with the release velocity before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    settle();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle() {
        state(SCROLL_STATE_SCROLLING);
        settle = ValueAnimator.ofInt(offset, getCurrentItemPosition() * itemHeight);
        settle.setDuration(200);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onWheelSelected(getCurrentItemPosition());
                }
                state(SCROLL_STATE_IDLE);
            }
        });
        settle.start();
    }
}
