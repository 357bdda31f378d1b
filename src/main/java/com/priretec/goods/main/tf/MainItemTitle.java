/*
 * Builds a section header: a gray strip around a white horizontal row that holds a title, plus an
 * hh:mm:ss countdown once a deadline is given, and optionally a right-aligned "more" link with an
 * arrow. updatTime adds the three time cells the first time it is called, then runs a one-second
 * CountDownTimer that rewrites them through countDownView and reports completion to the
 * OnMainItemListener. updatTime, the timer's own onFinish and onDetachedFromWindow all read or
 * write the timer field, and each new call to updatTime cancels the previous timer first. The
 * index set by setIndex is passed back when the more link is clicked.
 */
package com.priretec.goods.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.Date;

public class MainItemTitle extends LinearLayout {

    private TextView titleView;
    private Context context;
    /**
     * Stays -1 until setIndex assigns a position; reported as is to itemMoreClick.
     */
    private int index;
    private LinearLayout itemLayout;
    /**
     * Null until the first updatTime call creates them; countDownView writes to them, so it is
     * reached only through that call's timer.
     */
    private TextView hourView,miniteView,secondView;
    private OnMainItemListener listener;
    /**
     * Current countdown; replaced on every updatTime call and cleared when it finishes or the view
     * detaches.
     */
    private  CountDownTimer countTimer;

    public MainItemTitle(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainItemTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from reaching views that have left the screen; reattaching does
        // not restart the countdown, so a new updatTime call is needed.
        if(countTimer != null){
            countTimer.cancel();
            countTimer = null;
        }
    }

    private int dp(int value){
        return MallUtil.dp2px(context, value);
    }

    private void initView(){
        index = -1;
        setBackgroundColor(Color.parseColor("#f8f8f8"));
        setOrientation(VERTICAL);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(HORIZONTAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        // Sizes below use dp(), which keeps the fractional density and rounds to the nearest
        // pixel.
        LayoutParams lLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The top margin lets the f8f8f8 background show as a gap above the white row.
        lLayout.setMargins(0,dp(10),0,0);
        addView(itemLayout,lLayout);

        titleView = new TextView(context);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setTextColor(Color.parseColor("#424242"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        tLayout.setMargins(dp(10),0,dp(10),0);
        // The title is the row's first child, so time cells and the more block added later sit to
        // its right.
        itemLayout.addView(titleView,tLayout);

    }


    public void itemTitle(String titleString){
        if(titleView != null){
            titleView.setText(titleString);
        }
    }

    /**
     * 设置倒计时的 时间戳
     */
    public void updatTime(String endTime){
        // Time cells are created only once; later calls just restart the timer on the existing
        // cells.
        if(hourView == null){
            addTimeView();
        }
        long millisecond = intervalBeginNow(endTime);
        // The running countdown is cancelled first so that two timers never write to the same
        // cells.
        if(countTimer != null){
            countTimer.cancel();
        }
        // Ticks every 1000 ms; when the interval is 0 because the deadline has passed, Android's
        // CountDownTimer calls onFinish right away without any tick.
        countTimer = new CountDownTimer(millisecond,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The field is cleared only if it still holds this timer, so a stale timer
                // finishing cannot null out a newer one.
                if(countTimer == this){
                    countTimer.cancel();
                    countTimer = null;
                }
                // The cells are not reset here; they keep whatever the last tick wrote.
                if(listener != null){
                    listener.countDownFinish();
                }
            }
        };
        countTimer.start();
    }

    private void countDownView(long millisecond){

        // Example: 3,725,400 ms gives hour 1, minute 125,400 / 60,000 = 2 and sec 5,400 / 1,000 =
        // 5, shown as 01:02:05.
        long hour = millisecond/(60*60*1000);
        long minute = (millisecond - hour *(60*60*1000))/(60*1000);
        // The division is integer division, so the seconds are already truncated before Math.round
        // receives them.
        long sec =  Math.round(millisecond%(60*1000)/1000);

        // Values under 10 get a leading zero; hours of 100 or more show three or more digits.
        if(hour < 10){
            hourView.setText("0"+hour);
        }else {
            hourView.setText(""+hour);
        }
        if(minute < 10){
            miniteView.setText("0"+minute);
        }else {
            miniteView.setText(""+minute);
        }
        if(sec < 10){
            secondView.setText("0"+sec);
        }else {
            secondView.setText(""+sec);
        }

    }

    /**
     * 倒计时总共的毫秒数
     */
    private long intervalBeginNow(String endTime){
        // endTime must be a decimal epoch time in milliseconds; non-numeric or null input makes
        // Long.valueOf throw NumberFormatException.
        long endTimestamp = Long.valueOf(endTime);
        Date end = new Date(endTimestamp);
        Date now = new Date(System.currentTimeMillis());
        long interval = end.getTime() - now.getTime();
        // A deadline already in the past becomes 0 instead of a negative duration.
        if(interval <= 0){
            interval = 0;
        }
        return interval;
    }

    /**
     * 时间倒计时
     */
    private void addTimeView(){
         // Cells go into the row after the title, in the order hour, colon, minute, colon, second.
         hourView = new TextView(context);
        hourView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));

        hourView.setTextColor(Color.WHITE);
        hourView.setGravity(Gravity.CENTER);
        hourView.setTextSize(12);
        hourView.setPadding(dp(2),dp(2),dp(2),dp(2));
        LayoutParams lLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        itemLayout.addView(hourView,lLayout);

        addSpearateView();

         miniteView = new TextView(context);
        miniteView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));

        miniteView.setTextColor(Color.WHITE);
        miniteView.setGravity(Gravity.CENTER);
        miniteView.setTextSize(12);
        miniteView.setPadding(dp(2),dp(2),dp(2),dp(2));
        // The same wrap-content params object is reused for all three cells.
        itemLayout.addView(miniteView,lLayout);

        addSpearateView();

         secondView = new TextView(context);
        secondView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_time));
        secondView.setTextColor(Color.WHITE);
        secondView.setGravity(Gravity.CENTER);
        secondView.setTextSize(12);
        secondView.setPadding(dp(2),dp(2),dp(2),dp(2));
        itemLayout.addView(secondView,lLayout);
    }

    /**
     * Colon between time cells, with a fixed width of 10dp.
     */
    private void addSpearateView(){
        TextView spearete = new TextView(context);
        spearete.setTextSize(13);
        spearete.setTextColor(getResources().getColor(R.color.banner_red));
        spearete.setBackgroundColor(Color.WHITE);
        spearete.setText(":");
        spearete.setGravity(Gravity.CENTER);
        LayoutParams sLayout = new LayoutParams(dp(10),LayoutParams.MATCH_PARENT);
        itemLayout.addView(spearete,sLayout);
    }

    /**
     * 显示相应的标题
     */
    public void showMore(Boolean show,String title){
        // show is unboxed here, so a null Boolean throws NullPointerException; false adds nothing.
        if(show) {
            // Each call with true appends another block, because nothing records whether one was
            // already added.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setOrientation(HORIZONTAL);
            linearLayout.setGravity(Gravity.END);
            // Zero width with weight 1 makes this block take the row's leftover width, and END
            // gravity pushes the text and arrow to the right edge.
            LayoutParams lLayout = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            lLayout.weight = 1;
            itemLayout.addView(linearLayout,lLayout);


            TextView textView = new TextView(context);
            // An empty or null title falls back to the default label.
            if(TextUtils.isEmpty(title)){
                textView.setText("更多");
            }else{
                textView.setText(title);
            }
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#424242"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(dp(20),0,dp(5),0);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // index is read at click time, so a setIndex call made after showMore is
                        // still reflected.
                        listener.itemMoreClick(index);
                    }
                }
            });
            LayoutParams tLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            linearLayout.addView(textView,tLayout);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams iLayout = new LayoutParams(dp(20),LayoutParams.MATCH_PARENT);
            linearLayout.addView(imageView,iLayout);

        }
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setOnMainItemListener(OnMainItemListener listener){
        this.listener = listener;
    }

    public interface OnMainItemListener{

        void itemMoreClick(int index);

        void countDownFinish();

    }
}
