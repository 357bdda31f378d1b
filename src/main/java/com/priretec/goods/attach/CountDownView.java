/*
 * Flash-sale countdown strip. Given sale periods whose dates are epoch-millisecond strings, it
 * builds one tappable label per period and selects the first. It counts down in hours, minutes and
 * seconds to that period's end if the period has started, or to its start if not. Tapping another
 * label recomputes the target, restarts the CountDownTimer and reports the period id to the
 * listener; when a countdown ends, the titles are cleared and the listener is told. Detaching from
 * the window cancels the timer.
 */
package com.priretec.goods.attach;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 *  限时抢购定时器
 */
public class CountDownView extends LinearLayout {

    /**
     * 定时
     */
    private CountDownTimer downTimer;

    /**
     * 倒计时变量
     */
    private long countNum;

    /**
     * 展示时间间隔
     */
    private long showInterval;

    /**
     * 小时显示View
     */
    private TextView hourView;

    /**
     * 分钟显示View
     */
    private TextView minuteView;

    /**
     * 秒钟显示View
     */
    private TextView secondView;

    /**
     * 标题显示
     */
    private TextView titleView;

    /**
     * 秒杀描述
     */
    private TextView describeView;

    /**
     * 时间段View
     */
    private LinearLayout periodLayout;
    /**
     * Label of the selected period; the tap handler compares against it to ignore re-taps and to
     * move the highlight.
     */
    private TextView periodView;

    /**
     * 是否秒杀中
     */
    private boolean isSeckill;

    /**
     * 数据
     */
    private ArrayList<SeckillInfo> infoArrayList;

    /**
     * 监听
     */
    private CountDownViewListener listener;

    public CountDownView(Context context) {
        super(context);
        initView();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //关闭页面时停止定时
        if (downTimer!=null){
            // Cancelling here stops ticks from updating views after this view leaves the window.
            downTimer.cancel();;
            downTimer=null;
        }
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.count_down_layout,this,true);
        periodLayout = (LinearLayout) findViewById(R.id.count_down_time_period);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.count_down_text_describe);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titleView  = (TextView) findViewById(R.id.count_down_title);
        describeView = (TextView) findViewById(R.id.count_down_seckill_describe);
        hourView = (TextView) findViewById(R.id.count_down_hour);
        minuteView = (TextView) findViewById(R.id.count_down_minute);
        secondView = (TextView) findViewById(R.id.count_down_second);
    }

    /**
     * 秒杀时间(时间戳)与现在当前时间(时间戳)进行比较
     * 晚于当前时间返回true
     */
    private boolean compareWithNow(String date) {
        // The string is an epoch-millisecond timestamp and a non-numeric value throws
        // NumberFormatException; the result is true only when the time is strictly later than now,
        // so a start equal to now counts as started.
        long time =  Long.valueOf(date);
        java.util.Date dt = new Date(time);
        java.util.Date dt1= new Date(System.currentTimeMillis());
        return dt.getTime() > dt1.getTime();
    }

    /**
     * 设置时间段
     */
    public void setTimeSegmentArray(ArrayList<SeckillInfo> array){
        // Loads only when no periods are held; while entries remain, new arrays are ignored until
        // clearTimeSegment empties the list.
        if (infoArrayList==null||infoArrayList.size()==0){
            infoArrayList = new ArrayList<>();
            infoArrayList.addAll(0,array);
            loadTimePeriod();
            beginCountDown();
        }
    }

    /**
     * 倒计时运行
     */
    private void beginCountDown(){
        // Counts down from showInterval milliseconds with one tick per second, so showInterval
        // must be set before this runs; each tick repaints the remaining time and the end calls
        // countDownOver.
        downTimer = new CountDownTimer(showInterval,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeCountDown(millisUntilFinished);
            }
            @Override
            public void onFinish() {
                countDownOver();
            }
        };
        //开始计时
        downTimer.start();
    }

    /**
     * 清除定时器
     */
    public void clearTimeSegment(){
        if (downTimer!=null){
            downTimer.cancel();
            downTimer=null;
        }
        // The periods are cleared only when labels exist; after a load there is one label per held
        // period.
        if (periodLayout.getChildCount()>0){
            periodLayout.removeAllViews();
            infoArrayList.clear();
        }
    }

    public boolean getSeckillStatue(){
        return isSeckill;
    }

    /**
     * 设置时间段选择
     */
    private void loadTimePeriod(){
        int padding = MallUtil.dp2px(getContext(),10);
        // One label per period, each tagged with its index into infoArrayList.
        for (int a = 0;a<infoArrayList.size();a++){
            configTimeView(infoArrayList.get(a).getStartDate(),a,padding);
        }
        //默认选中第一个时间段
        SeckillInfo info = infoArrayList.get(0);
        // The first period must exist, since get(0) throws on an empty array; a period whose start
        // is not in the future is treated as running.
        isSeckill = !compareWithNow(info.getStartDate());
        //判断是秒杀中和即将开始来显示相对应的时间
        if (isSeckill){
            // A running period counts to its end and an upcoming one to its start.
            countNum = Long.valueOf(info.getEndDate());
        }else {
            countNum = Long.valueOf(info.getStartDate());
        }
        //展示时间间隔
        long curT = System.currentTimeMillis();
        // Remaining milliseconds, e.g. a target of now + 5,400,000 gives 5,400,000, which shows as
        // 01:30:00.
        showInterval = countNum - curT;
        countNum = showInterval/1000;
        //设置秒杀描述
        seckillDescribe(isSeckill);
        //设置显示时间
        timeCountDown(showInterval);
    }

    /**
     * 配置上面的时间段View
     */
    private void configTimeView(String startDate,int index,int padding){
        TextView textView = new TextView(getContext());
        textView.setBackground(getResources().getDrawable(R.drawable.view_right_line));
        textView.setTextSize(13);
        textView.setTag(index);//记录下标
        textView.setPadding(padding,0,padding,0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        periodLayout.addView(textView);
        textView.setGravity(Gravity.CENTER);
        //判断是正在秒杀还是即将开始
        String statusText;
        String dateformat;
        // An upcoming period shows its start date as MM/dd and a started one shows its start time
        // as HH:mm, each above a status line.
        if (compareWithNow(startDate)){
            statusText = "即将开始";
            dateformat = "MM/dd";
        }else {
            statusText = "正在秒杀";
            dateformat = "HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateformat, Locale.getDefault());
        long time =  Long.valueOf(startDate);
        Date date = new Date(time);
        String text = format.format(date)+"\n"+statusText;
        textView.setText(text);
        //设置选中哪一个时间段
        if (index == 0){
            // Index 0 starts out selected in the accent colour, matching the period loadTimePeriod
            // counts down for.
            periodView = textView;
            textView.setTextColor(Color.parseColor("#ee4f39"));
        }else {
            textView.setTextColor(Color.parseColor("#999999"));
        }
        //切换时间段
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView currentView = (TextView) v;
                // Re-tapping the selected label returns early, so the timer is not restarted.
                if (periodView.equals(currentView)){
                    return;
                }
                periodView.setTextColor(Color.parseColor("#999999"));
                currentView.setTextColor(Color.parseColor("#ee4f39"));
                periodView = currentView;
                //Tag对应获取的数组的下标
                int index = (int) currentView.getTag();
                SeckillInfo info = infoArrayList.get(index);
                isSeckill = !compareWithNow(info.getStartDate());
                seckillDescribe(isSeckill);
                //判断是秒杀中和即将开始来显示相对应的时间
                if (isSeckill){
                    // Same choice of target as in loadTimePeriod, but the difference is kept in
                    // milliseconds in showInterval for beginCountDown to use.
                    showInterval = Long.valueOf(info.getEndDate());
                }else {
                    showInterval = Long.valueOf(info.getStartDate());
                }
                //当前总的时间间隔
                long curT = System.currentTimeMillis();
                showInterval=showInterval- curT;
                timeCountDown(showInterval);
                //重新开始定时器
                if (downTimer != null){
                    downTimer.cancel();
                    downTimer = null;
                }
                beginCountDown();
                if (listener!=null){
                    listener.chooseIndexTime(String.valueOf(info.getId()));
                }
            }
        });
    }

    /**
     * 秒杀描述
     */
    private void seckillDescribe(boolean isSeckill){
        if (isSeckill){
            titleView.setText("抢购中,先下单先得哦");
            describeView.setText("距结束");
        }else {
            titleView.setText("即将开始,先下单先得哦");
            describeView.setText("距开始");
        }
    }

    /**
     * 秒杀结束
     */
    private void countDownOver(){
        // Only the titles are cleared and the last digits stay shown; the timer is released so the
        // field reads null afterwards.
        titleView.setText("");
        describeView.setText("");
        if (downTimer!=null){
            downTimer.cancel();
            downTimer=null;
        }
        if (listener != null){
            listener.countDownTimeOver();
        }
    }

    /**
     * 显示倒计时(毫秒)
     */
    private void timeCountDown(long m) {
        // Hours are not capped at 24. For m = 3,725,000 the hours are 1, the minutes are
        // (3,725,000 − 3,600,000) / 60,000 = 2, and the seconds are 3,725,000 % 60,000 / 1000 = 5,
        // so it shows 01:02:05.
        long hourCount = m / (60 * 60 * 1000);
        long minuteCount = (m - hourCount * 60 * 60 * 1000) / (60 * 1000);
        long secondCount = Math.round((m % (60 * 1000) / 1000));
        //时、分、秒不足两位时前补0
        hourView.setText(hourCount < 10 ? "0" + hourCount : hourCount + "");
        if (minuteCount < 10) {
            minuteView.setText("0" + minuteCount);
        } else {
            minuteView.setText("" + minuteCount);
        }
        if (secondCount < 10) {
            secondView.setText("0" + secondCount);
        } else {
            secondView.setText("" + secondCount);
        }
    }

    /**
     * 监听回调
     */
    public interface CountDownViewListener{
        /**
         * Receives the id of a newly chosen period, as a string.
         */
        void chooseIndexTime(String seckillId);
        /**
         * Called when a countdown reaches its end.
         */
        void countDownTimeOver();
    }

    public void setOnCountDownViewListener(CountDownViewListener countDownViewListener){
        // The listener may stay null; every call site checks for null before notifying it.
        listener = countDownViewListener;
    }
}
