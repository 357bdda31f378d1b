/*
 * Shows a flash-sale strip with a title, a status label and a live countdown, in either a waiting
 * phase before the start or a running phase before the end. loadSeckillInfo picks the phase from
 * millisecond timestamps and takes the time left to the start or to the end. It then runs a
 * one-second CountDownTimer whose ticks format the text through countDownView. When the timer
 * ends, or when no time is left at load, the listener is told which phase ran out, so it should be
 * set before loading. The timer is the only shared state, and detaching from the window cancels
 * it.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.Date;

public class ProductSeckillView extends LinearLayout {
    private TextView titleView;
    private TextView describeView;
    private TextView timeView;

    /**
     * True while the sale is running; set on each load and passed to the listener when time runs
     * out.
     */
    private boolean isSeckill;

    private CountDownTimer downTimer;
    private OnSeckillTimeOutListener listener;

    public ProductSeckillView(Context context) {
        super(context);
        initView();
    }

    public ProductSeckillView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops ticks from updating a view that is no longer on screen.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        super.onDetachedFromWindow();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.banner_red));
        setOrientation(HORIZONTAL);
        int padding = MallUtil.dp2px(getContext(), 10);
        setPadding(padding, 0, padding, 0);
        titleView = new TextView(getContext());
        titleView.setTextSize(13);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take all the space left after the status, time
        // and arrow views.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(titleView, layoutParams);
        describeView = new TextView(getContext());
        describeView.setTextColor(Color.WHITE);
        describeView.setTextSize(13);
        describeView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMarginEnd(padding);
        addView(describeView, layoutParams);
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(13);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMarginEnd(padding);
        addView(timeView, layoutParams);
        ImageView arrowView = new ImageView(getContext());
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The arrow slot is twice the 10dp padding, so it is 20dp wide.
        padding *= 2;
        addView(arrowView, new LayoutParams(padding, LayoutParams.MATCH_PARENT));
        arrowView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow_white));
    }

    /**
     * Returns true when the millisecond timestamp is at or before the current time, meaning the
     * sale has begun; an empty string gives false. A non-numeric string makes Long.valueOf throw
     * NumberFormatException.
     */
    private boolean laterThanNow(String beginTime) {
        if (TextUtils.isEmpty(beginTime)) return false;
        long time = Long.valueOf(beginTime);
        Date beginDate = new Date(time);
        Date currentDate = new Date(System.currentTimeMillis());
        return beginDate.getTime() <= currentDate.getTime();
    }

    /**
     * Returns the milliseconds from now until the given timestamp, clamped to 0 once it has
     * passed, so a past end time reads as no time left.
     */
    private long intervalBeginNow(String beginTime) {
        long time = Long.valueOf(beginTime);
        Date beginDate = new Date(time);
        Date currentDate = new Date(System.currentTimeMillis());
        time = beginDate.getTime() - currentDate.getTime();
        return time <= 0 ? 0 : time;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds by subtracting each larger unit in
     * turn; 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second and shows "1天01:01:01". The day
     * part appears only when it is above zero, and the other fields are padded to two digits.
     */
    private void countDownView(long time) {
        long day = time / (1000 * 60 * 60 * 24);
        long time24 = time - day * (1000 * 60 * 60 * 24);
        long hour = time24 / (1000 * 60 * 60);
        long time60 = time24 - hour * (1000 * 60 * 60);
        long minute = time60 / (1000 * 60);
        long secondMillis = time60 - minute * (1000 * 60);
        // secondMillis is already below 60000, so the modulo changes nothing. The long division
        // truncates, so 59999 ms shows as 59.
        long second = Math.round(secondMillis % (1000 * 60) / 1000);

        String timeStr = "";
        if (day > 0) {
            timeStr = day + "天";
        }
        if (hour < 10) {
            timeStr = timeStr + "0" + hour + ":";
        } else {
            timeStr = timeStr + hour + ":";
        }
        if (minute < 10) {
            timeStr = timeStr + "0" + minute + ":";
        } else {
            timeStr = timeStr + minute + ":";
        }
        if (second < 10) {
            timeStr = timeStr + "0" + second;
        } else {
            timeStr = timeStr + second;
        }
        timeView.setText(timeStr);
    }

    /**
     * Runs when the timer ends. The finished text is shown only in the running phase; in the
     * waiting phase timeView is not changed and only the listener learns that the start time
     * arrived.
     */
    private void seckillFinish() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (isSeckill) {
            timeView.setText(getResources().getString(R.string.seckill_finish));
        }
        if (listener != null) {
            listener.seckillTimeOut(isSeckill);
        }
    }

    public void loadSeckillInfo(String beginTime, String endTime, double money) {
        // The phase is fixed at load and never re-checked as time passes, so this view does not
        // switch from waiting to running by itself.
        isSeckill = laterThanNow(beginTime);
        long time;
        if (!isSeckill) {
            // Only the waiting phase changes the background; the running branch keeps whatever
            // colour was last set, which on a first load is the banner red from initView.
            setBackgroundColor(getResources().getColor(R.color.coupon_bg));
            String text = getResources().getString(R.string.seckill_title) + " ¥" + MallUtil.doubleToString(money);
            titleView.setText(text);
            describeView.setText(getResources().getString(R.string.seckill_begin));
            time = intervalBeginNow(beginTime);
        } else {
            titleView.setText(getResources().getString(R.string.in_seckill));
            describeView.setText(getResources().getString(R.string.seckill_end));
            time = intervalBeginNow(endTime);
        }
        // A zero interval starts no timer and reports the timeout at once, for example when the
        // end time has already passed while the sale is running.
        if (time > 0) {
            // Ticks every 1000 ms with the milliseconds left; the first tick comes right after
            // start, so the text fills in without waiting a second.
            downTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownView(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    seckillFinish();
                }
            };
            downTimer.start();
        } else {
            if (listener != null) {
                listener.seckillTimeOut(isSeckill);
            }
        }
    }

    public void setOnSeckillTimeOutListener(OnSeckillTimeOutListener listener) {
        this.listener = listener;
    }

    public interface OnSeckillTimeOutListener {
        void seckillTimeOut(boolean isSeckill);
    }
}
