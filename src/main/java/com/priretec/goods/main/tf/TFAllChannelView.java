/*
 * Builds a channel picker: a fixed title row above a white area where channel names are laid out
 * as equal-width labels that wrap into rows. showChannel measures the widest name and computes the
 * shared width and the gaps. It then places a fixed first label, an optional title label and one
 * label per category, each positioned by absolute margins inside wrapLayout. Taps on the panel
 * itself go to tapChannelView; taps on a label remove both children and pass the label's tag to
 * clickIndexChannel.
 */
package com.priretec.goods.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.CategoryInfo;

import java.util.ArrayList;

public class TFAllChannelView extends LinearLayout {

    private TextView titleView;
    private RelativeLayout wrapLayout;
    /**
     * Null until setOnAllChannelListener is called; while it is null, taps do nothing and the
     * views stay in place.
     */
    private OnAllChannelListener listener;
    public interface OnAllChannelListener{
        void tapChannelView();
        void clickIndexChannel(int index);
    }

    public TFAllChannelView(Context context) {
        super(context);
        initView();
    }

    public TFAllChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    private void initView(){
        setOrientation(VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChannelView();
            }
        });

        // Sizes below use dp(), which keeps the fractional density and rounds to the nearest
        // pixel.
        titleView = new TextView(getContext());
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(dp(10),0,dp(10),0);
        titleView.setText("全部频道");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp(40));
        addView(titleView,lp);

        wrapLayout = new RelativeLayout(getContext());
        wrapLayout.setBackgroundColor(Color.WHITE);
        // Starting height only; showChannel replaces it with the height the laid-out rows need.
        LinearLayout.LayoutParams wp = new LayoutParams(LayoutParams.MATCH_PARENT,dp(100));
        addView(wrapLayout,wp);

    }

    public void showChannel(String title,int selectIndex, ArrayList<CategoryInfo> list){
        // Widths are measured with the title's paint, which carries its 16-size text rather than
        // the 12-size label text.
        TextPaint paint = titleView.getPaint();
        int maxW = 0;
        for (int i = 0 ; i < list.size() ; i++){
            CategoryInfo info = list.get(i);
            Rect bounds = new Rect();
            String content = info.getName();
            paint.getTextBounds(content,0,content.length(),bounds);
            int w = bounds.width();
            if (w > maxW){
                maxW = w;
            }
        }

        // Each label is the widest name plus 40 pixels, so the value is at least 40 and the
        // divisor below is never zero. Example: a 1080 screen and a widest name of 100 give an
        // itemWidth of 140, 7 labels per row and 100 left over, so frontPadding is 100 / 8 = 12.
        int itemWidth = maxW + 40;
        int sw = MallUtil.screenWidth(getContext());
        int sr = sw % itemWidth;
        // spread the leftover width evenly as gaps between the buttons of a row
        int frontPadding = sr / (sw/itemWidth+1);
        int currentLeft = frontPadding;
        int currentTop = 20;

        // Tags -1 and -2 mark the fixed first label and the title label, so a selectIndex of -1 or
        // -2 highlights one of them while list entries keep their own index.
        addChannelBtn(currentLeft,currentTop,-1,"推荐",itemWidth,selectIndex);
        currentLeft += itemWidth + frontPadding;
        if (!TextUtils.isEmpty(title)){
            addChannelBtn(currentLeft,currentTop,-2,title,itemWidth,selectIndex);
            currentLeft += itemWidth + frontPadding;
        }

        for (int i = 0 ; i < list.size() ; i++){
            // Wraps before placing a label that would pass the screen's right edge; each new row
            // steps down by the label height plus 20.
            if (currentLeft + itemWidth > sw){
               currentLeft = frontPadding;
               currentTop += 20 + dp(35);
            }
            CategoryInfo info = list.get(i);
            String content = info.getName();
            addChannelBtn(currentLeft,currentTop,i,content,itemWidth,selectIndex);
            currentLeft += itemWidth + frontPadding;
        }

        ViewGroup.LayoutParams wp = wrapLayout.getLayoutParams();
        // Adds dp(50) below the last row's top, which covers that row's dp(35) label plus a bottom
        // margin.
        wp.height = currentTop + dp(50);
        wrapLayout.setLayoutParams(wp);
    }

    private void addChannelBtn(int left ,int top ,int index, String text ,int itemWidth ,int selectIndex){
        TextView label = new TextView(getContext());
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTag(index);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth,dp(35));
        lp.setMargins(left,top,0,0);
        wrapLayout.addView(label,lp);

        // Only the label whose tag equals selectIndex gets the red background and white text.
        if (index == selectIndex){
            label.setTextColor(Color.WHITE);
            Drawable n = getResources().getDrawable(R.drawable.corner_red_bg);
            label.setBackground(n);
        }else {
            label.setTextColor(getResources().getColor(R.color.textNormal));
            Drawable n = getResources().getDrawable(R.drawable.corner_gray);
            label.setBackground(n);
        }

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer)v.getTag();
                clickChannel(i);
            }
        });
    }

    private int dp(int value){
        return MallUtil.dp2px(getContext(), value);
    }

    private void clickChannelView(){
        if (listener != null){
            listener.tapChannelView();
        }
    }

    private void clickChannel(int index){
        if (listener != null){
            // Both children are removed and nulled before the listener is told, so the view is
            // empty when clickIndexChannel runs.
            removeView(titleView);
            titleView = null;
            removeView(wrapLayout);
            wrapLayout = null;
            listener.clickIndexChannel(index);
        }
    }

    public void setOnAllChannelListener(OnAllChannelListener listener) {
        this.listener = listener;
    }
}
