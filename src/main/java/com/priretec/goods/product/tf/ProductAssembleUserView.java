/*
 * Shows one open group-buy entry: the starter's round portrait and name, how many more people the
 * group needs, and a countdown to its end, with a button to join. loadUserView fills every part
 * from a ProductAssembleUser and stores the remaining seconds in interval. calcInterval then takes
 * one second off per call and either redraws the countdown through countDownView or, at zero,
 * switches the button to an ended, disabled state. The view runs no timer of its own, so its owner
 * has to call calcInterval once per second. A tap on the button reaches the registered listener
 * through productAssembleUserApply, with the id passed as a string.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class ProductAssembleUserView extends LinearLayout {

    public interface OnProductAssembleUserListener {
        void productAssembleUserTimeOut(int assembleId);

        void productAssembleUserApply(String assembleId);
    }

    private ImageView imageView;
    private TextView nameView, countView, timeView;
    private long interval; //秒；
    private int assembleId;
    private ProductAssembleUserView.OnProductAssembleUserListener listener;

    public ProductAssembleUserView(Context context) {
        super(context);
        initView();
    }

    public ProductAssembleUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // Inflating with this as the root and attach set to true puts the layout's children
        // directly inside this LinearLayout, so the findViewById calls below search this view.
        LayoutInflater.from(getContext()).inflate(R.layout.join_assemble_view,this, true);
        imageView = (ImageView)findViewById(R.id.join_assemble_view_image);
        nameView = (TextView)findViewById(R.id.join_assemble_view_name);
        countView = (TextView)findViewById(R.id.join_assemble_view_describe);
        timeView = (TextView)findViewById(R.id.join_assemble_view_time);
        TextView apply = (TextView)findViewById(R.id.join_assemble_view_apply);
        apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAssemble();
            }
        });
    }

    public void loadUserView(ProductAssembleUser assembleUser){
        assembleId = assembleUser.getId();
        String portraitUrl = assembleUser.getStartUserPortrait();  //头像;
        portraitUrl = MallUtil.qnUrl(portraitUrl,100,100);
         GlideApp.with(getContext()).load(portraitUrl).
        apply(RequestOptions.bitmapTransform(new CircleCrop())).
        into(imageView);
        nameView.setText(assembleUser.getStartUserName());  //名字

        //描述;
        int count = assembleUser.getAssembleNum();
        int pCount = assembleUser.getPaticipantQty();
        // The shortfall is the target group size minus the current participants; for example, 5
        // and 3 give "2".
        String fCount = String.valueOf(count - pCount);
        String des = "还差" + fCount + "人成团，";
        SpannableString str = new SpannableString(des);
        ForegroundColorSpan colorSpan =  new ForegroundColorSpan(getResources().getColor(R.color.banner_red));
        // Index 2 is just after the two-character prefix, so only the number is colored; with "2"
        // the span covers index 2 to 3.
        str.setSpan(colorSpan,2,2+fCount.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(str);

        //时间;
        String endTime = assembleUser.getEndTime(); //ms
        // Dividing by 1000 makes interval hold whole seconds, which is the unit calcInterval
        // counts down in.
        interval = MallUtil.intervalBeginNow(endTime)/1000;
        countDownView();
    }

    public int getAssembleId() {
        return assembleId;
    }

    /**
     * Splits interval into days, hours, minutes and seconds and pads the last three to two digits;
     * the day part appears only when it is at least one. For example, 90061 seconds gives 1 day, 1
     * hour, 1 minute and 1 second, shown as "1天01:01:01" followed by the end suffix.
     */
    private void countDownView(){
        long day = interval / (60*60*24);
        long hour = (interval % (60*60*24)) / (60*60);
        long min = (interval % (60*60)) / 60;
        long sec = interval  % 60;
        String show = "";
        if (day>0){
            show += day + "天";
        }
        if (hour < 10){
            show += "0" + hour + ":";
        } else{
            show += hour + ":";
        }
        if (min < 10){
            show += "0" + min + ":";
        }else{
            show += min + ":";
        }
        if (sec < 10){
            show += "0" + sec;
        } else{
            show += sec + "";
        }
        show += "结束";
        timeView.setText(show);
    }

    public void calcInterval(){
        // At zero or below, the countdown text stays as it was, and the join button is looked up
        // again, restyled and disabled, so taps no longer reach applyAssemble. Later calls keep
        // decrementing and reapply the same ended state.
        interval -= 1;
        if (interval <= 0){
            TextView apply = (TextView)findViewById(R.id.join_assemble_view_apply);
            Drawable drawable = getResources().getDrawable(R.drawable.corner_line_bg);
            apply.setBackground(drawable);
            apply.setTextColor(getResources().getColor(R.color.colorLightGray));
            apply.setText("已结束");
            //参团按钮变成"已结束"
            apply.setEnabled(false);
        }else{
            countDownView();
        }
    }

    private void applyAssemble(){
        if (listener != null){
            listener.productAssembleUserApply(String.valueOf(assembleId));
        }
    }

    public void setOnProductAssembleUserListener(OnProductAssembleUserListener _listener ){
        listener = _listener;
    }


    //计时器信息
    class TimerItem{
        public String name;
        public long expirationTime;

        public TimerItem(String _name, long _time){
            name = _name;
            expirationTime = _time; //ms;
        }
    }
}
