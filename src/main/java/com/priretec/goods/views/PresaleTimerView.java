/*
 * Builds a presale banner entirely in code: a 60dp row with a red price panel on the left and a
 * pink countdown panel on the right, then a product name line below it. updatePresaleInfo fills
 * the price texts and starts a one-second CountDownTimer toward the presale end time, and updateWK
 * later rewrites the price texts for a new price. The end time is kept in a field so that the
 * timer, which is cancelled on detach, can be rebuilt on attach against the current clock. Data
 * with presale type 1 adds two more text lines, one for the set price and one for the tail
 * payment.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.tf.TFPresaleInfo;

public class PresaleTimerView extends LinearLayout {

    /**
     * Filled only by countDownView, on each tick of the running timer; empty until the first tick.
     */
    private TextView day,hour,minute,second;
    /**
     * Non-null only while a countdown exists; onDetachedFromWindow cancels it and sets it back to
     * null.
     */
    private CountDownTimer downTimer;
    /**
     * End time as a string of epoch milliseconds, kept so onAttachedToWindow can restart the
     * countdown.
     */
    private String presaleEndTime;

    /**
     * presaleText and tailText stay null until updatePresaleInfo runs with presale type 1, which
     * creates them.
     */
    private TextView feeView,discountView,nameView,presaleText,tailText;

    private Context context;


    public PresaleTimerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PresaleTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /** Sizes in this view: dp, with the fractional density, rounded to the nearest pixel. */
    private int dp(int value){
        return MallUtil.dp2px(context, value);
    }

    private void initView(){
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        this.addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT,dp(60)));

        LinearLayout layoutLeft = new LinearLayout(context);
        layoutLeft.setBackgroundColor(getResources().getColor(R.color.banner_red));
        layoutLeft.setOrientation(HORIZONTAL);
        // Zero width with weight 1 lets the left panel take all the width the fixed 140dp right
        // panel leaves.
        LayoutParams leftParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
        leftParams.weight = 1;
        linearLayout.addView(layoutLeft,leftParams);
        loadLeftLayout(layoutLeft);

        LinearLayout layoutRight = new LinearLayout(context);
        layoutRight.setOrientation(VERTICAL);
        layoutRight.setBackgroundColor(getResources().getColor(R.color.presale_pink));
        linearLayout.addView(layoutRight, new LayoutParams(dp(140), LayoutParams.MATCH_PARENT));
        loadRightLayout(layoutRight);

        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setTextSize(14);
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(dp(10),dp(5),dp(10),dp(5));
        this.addView(nameView,nameParams);

    }

    private void loadLeftLayout(LinearLayout layoutLeft){
        feeView = new TextView(context);
        feeView.setTextColor(Color.WHITE);
        feeView.setPadding(dp(20),0,dp(5),0);
        feeView.setTextSize(11);
        feeView.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 makes the fee text fill the panel, pushing the discount label to the right end.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutLeft.addView(feeView, layoutParams);

        discountView = new TextView(context);
        discountView.setTextColor(Color.WHITE);
        discountView.setTextSize(12);
        discountView.setBackgroundColor(getResources().getColor(R.color.presale_red));
        discountView.setPadding(dp(5),dp(5),dp(5),dp(5));
        LayoutParams dLayoutPara = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        dLayoutPara.setMarginEnd(dp(10));
        layoutLeft.addView(discountView, dLayoutPara);

    }

    private void loadRightLayout(LinearLayout layoutRight){
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.banner_red));
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setText("距离预售结束");
        // Label height plus its two 5dp margins, plus the 20dp digit row, give 50dp inside the
        // 60dp row.
        LayoutParams tParams = new LayoutParams(LayoutParams.MATCH_PARENT,dp(20));
        tParams.setMargins(0,dp(5),0,dp(5));
        layoutRight.addView(textView,tParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setPadding(dp(10),0,dp(10),0);
        layoutRight.addView(linearLayout,new LayoutParams(LayoutParams.MATCH_PARENT,dp(20)));

        // Days are plain text with a suffix, ahead of the three boxed hour, minute and second
        // fields.
        day = new TextView(context);
        day.setTextSize(12);
        day.setTextColor(getResources().getColor(R.color.banner_red));
        day.setGravity(Gravity.CENTER);
        LayoutParams dParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        dParams.setMarginEnd(dp(5));
        linearLayout.addView(day,dParams);

        hour = new TextView(context);
        loadTimeView(hour,linearLayout);
        loadSeprateView(linearLayout);

        minute = new TextView(context);
        loadTimeView(minute,linearLayout);
        loadSeprateView(linearLayout);

        second = new TextView(context);
        loadTimeView(second,linearLayout);

    }

    private void loadTimeView(TextView view,LinearLayout linearLayout){
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        // Each field is a fixed 20dp square on the red rounded background.
        linearLayout.addView(view,new LayoutParams(dp(20),dp(20)));
    }

    private void loadSeprateView(LinearLayout linearLayout){
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.banner_red));
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setText(":");
        linearLayout.addView(textView,new LayoutParams(dp(10),dp(20)));
    }

    /**
     * 当前时间到截止时间差值
     * @param endTime
     * @return
     */
    private long intervalBeginNow(String endTime){
        // endTime must parse as a long, or Long.valueOf throws NumberFormatException; the result
        // goes negative once the end time has passed.
        return Long.valueOf(endTime)- System.currentTimeMillis();
    }

    /**
     * 将时间差值显示到倒计时tv上
     * @param interval
     */
    private void countDownView(long interval){
        // Splits the remaining milliseconds into fields; for example 90,061,000 ms gives 1 day, 1
        // hour, 1 minute and 1 second, shown as "1天", "1", "01", "01". Hours are not zero-padded,
        // minutes and seconds are.
        long lDay = interval/(24*60*60*1000);
        long lHour = (interval-lDay*24*60*60*1000)/(60*60*1000);
        long lMinute = (interval-lDay*24*60*60*1000-lHour*60*60*1000)/(60*1000);
        long lSecond = (long)Math.round((interval%(60*1000))/1000);
        day.setText(lDay+"天");
        hour.setText(lHour+"");
        if (lMinute>=10){
            minute.setText(lMinute+"");
        }else{
            minute.setText("0"+lMinute);
        }
        if (lSecond>=10) {
            second.setText(lSecond+ "");
        }else{
            second.setText("0"+lSecond);
        }
    }

    /**
     * 加载倒计时信息
     * @param endTime
     */
    private void loadCountDown(String endTime){
        presaleEndTime = endTime;
        long interval = intervalBeginNow(endTime);
        // With 10 ms or less left no timer starts, so the fields keep whatever they showed before,
        // which is empty if none has run yet.
        if (interval>10){
            // Ticks every 1000 ms with the remaining time, and onFinish calls the empty
            // countDonwFinish hook.
            downTimer = new CountDownTimer(interval,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownView(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    countDonwFinish();
                }
            };
            downTimer.start();
        }

    }

    private void countDonwFinish(){

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips when a timer already runs, such as one started by updatePresaleInfo before attach,
        // or when no end time has been loaded yet.
        if (downTimer == null && presaleEndTime != null) {
            loadCountDown(presaleEndTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from writing into the views once detached; clearing the field
        // lets a later attach build a new timer.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void updatePriceView(TFPresaleInfo info,int num){
        String price = MallUtil.doubleToString(info.getPresalePrice());
        String preSecStr =   "定价 ¥ "+price+" ("+num+"件已定)";
        SpannableString priceSpanStr = new SpannableString(preSecStr);
        // "定价 ¥ " is five characters, so the price starts at index 5; the color runs from the ¥ at
        // index 3 to the price's end. With a price string "12.5" that covers indices 3 to 9.
        priceSpanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.banner_red)),3,price.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 16dp size starts one later, at the space before the price, leaving the ¥ at normal
        // size.
        priceSpanStr.setSpan(new AbsoluteSizeSpan(16,true),4,price.length()+5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        presaleText.setText(priceSpanStr);

        String tail = MallUtil.doubleToString(info.getTailAmount());
        String tailStr =   "尾款 ¥ "+tail+" ("+info.getSaleStartTime()+"-"+info.getSaleEndTime()+")";
        SpannableString twiceStr = new SpannableString(tailStr);
        // Same five-character prefix, so the tail amount is colored from the ¥ on, but keeps the
        // normal size.
        twiceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.banner_red)),3,tail.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tailText.setText(twiceStr);
    }

    /**
     * 按新价格更新尾款、定价及已售数量显示
     * @param price
     * @param info
     * @param sold
     */
    public void updateWK(double price,TFPresaleInfo info,int sold){
        // For type 1 the tail is the new price minus the bonus, for example 100 minus 20 gives a
        // tail of 80; the fee panel is left unchanged.
        if (info.getPresaleType()==1){
            double tail = price - info.getPresaleBouns();
            String tailPrice = MallUtil.doubleToString(tail);
            String tailStr =   "尾款 ¥ "+MallUtil.doubleToString(tail)+" ("+info.getSaleStartTime()+"-"+info.getSaleEndTime()+")";
            SpannableString twiceStr = new SpannableString(tailStr);
            twiceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.banner_red)),3,tailPrice.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Guarded because these views exist only after updatePresaleInfo has run with type 1.
            if (tailText!=null){
                tailText.setText(twiceStr);
            }

            String prePrice = MallUtil.doubleToString(price);
            String preSecStr =   "定价 ¥ "+prePrice+" ("+sold+"件已定)";
            SpannableString priceSpanStr = new SpannableString(preSecStr);
            priceSpanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.banner_red)),3,prePrice.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpanStr.setSpan(new AbsoluteSizeSpan(16,true),4,prePrice.length()+5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (presaleText!=null){
                presaleText.setText(priceSpanStr);
            }
        }else{
            // For other types the fee panel shows the new price, enlarged and bold from index 1 so
            // the ¥ stays small, and the discount label shows the sold count.
            String fee="¥"+MallUtil.doubleToString(price);//fee
            SpannableString feeSpan = new SpannableString(fee);
            feeSpan.setSpan(new AbsoluteSizeSpan(20,true),1,fee.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeSpan.setSpan(new TypefaceSpan("default-bold"), 1, fee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeView.setText(feeSpan);

            String pSold = "已售出"+sold;
            discountView.setText(pSold);
        }
    }

    /**
     * 加载预售数据
     * @param info
     * @param productName
     */
    public void updatePresaleInfo(TFPresaleInfo info,String productName,int num){
        // Type 1 shows the deposit in the fee panel and the bonus in the discount label; other
        // types show the presale price and sold count there.
        if (info.getPresaleType()==1){
            String fee = MallUtil.doubleToString(info.getPresaleDeposit());
            String discount = MallUtil.doubleToString(info.getPresaleBouns());
            String firStr = "¥"+fee+"定金";
            SpannableString feeSpanStr = new SpannableString(firStr);
            // The span covers indices 1 to fee.length()+1, so only the deposit digits are enlarged
            // and bold, not the ¥ or the trailing "定金".
            feeSpanStr.setSpan(new AbsoluteSizeSpan(20,true),1,fee.length()+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeSpanStr.setSpan(new TypefaceSpan("default-bold"), 1, fee.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeView.setText(feeSpanStr);

            String thirStr = "可抵¥"+discount;
            discountView.setText(thirStr);

            // Both lines are appended after the name view, so they appear below it, and
            // updatePriceView fills them right after.
            presaleText = new TextView(context);
            presaleText.setTextColor(getResources().getColor(R.color.textNormal));
            presaleText.setTextSize(12);
            LayoutParams tParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            tParams.setMargins(dp(10),0,dp(10),0);
            this.addView(presaleText,tParams);

            tailText = new TextView(context);
            tailText.setTextColor(getResources().getColor(R.color.textNormal));
            tailText.setTextSize(12);
            this.addView(tailText,tParams);
            updatePriceView(info,num);
        }else{
            String priceStr = MallUtil.doubleToString(info.getPresalePrice());
            String fee = "¥"+priceStr;//fee
            SpannableString feeSpan = new SpannableString(fee);
            feeSpan.setSpan(new AbsoluteSizeSpan(20,true),1,fee.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeSpan.setSpan(new TypefaceSpan("default-bold"), 1, fee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeView.setText(feeSpan);

            String discount = "已售出"+num;
            discountView.setText(discount);
        }
        // Starts the countdown and stores the end time for restarts on attach.
        loadCountDown(info.getPresaleEndTime());
        nameView.setText(productName);
    }
}
