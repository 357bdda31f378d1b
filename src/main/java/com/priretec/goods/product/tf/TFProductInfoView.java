/*
 * Builds, in code, a white vertical product-info panel with three parts: a price row (current
 * price, struck-through original price, points text), a tag row, and a name and description block.
 * The tag row holds a horizontally scrolling strip of tags beside a ProgressView. initView creates
 * the fixed children once from the constructors. loadInfoView then fills the prices and points,
 * stores the tag list and builds the tag strip, while updateInfo later refreshes only the price
 * and points. Tapping a tag maps its stored index back into the current tag list and forwards that
 * TFTagInfo to the registered OnProductInfoViewListener, if any.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.ProgressView;

import java.util.ArrayList;

public class TFProductInfoView extends LinearLayout {
    private TextView priceView, scoreView, originView, nameView,describeView;
    private HorizontalScrollView scrollView;//标签
    private ProgressView progressView;
    /**
     * Tag list last passed to loadInfoView; tag clicks index into it, so it must stay in step with
     * the tag views built from it.
     */
    private ArrayList<TFTagInfo> tagArr;
    /**
     * Receives tag taps; while it is null, taps are dropped.
     */
    private OnProductInfoViewListener listener;
    public TFProductInfoView(Context context) {
        super(context);
        initView();
    }

    public TFProductInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // 10dp converted to pixels; reused as the base unit for the panel padding and the
        // price-row margin.
        int padding = MallUtil.dp2px(getContext(), 10);
        // The right padding is half the others (5dp), so the right-aligned progress bar sits
        // closer to the right edge than the content sits to the left edge.
        setPadding(padding, padding, padding / 2, padding);
        LinearLayout priceLayout = new LinearLayout(getContext());
        priceLayout.setOrientation(HORIZONTAL);
        priceLayout.setBackgroundColor(Color.WHITE);
        addView(priceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        priceView = new TextView(getContext());
        priceView.setTextSize(20);
        priceView.setTextColor(getResources().getColor(R.color.banner_red));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceLayout.addView(priceView, params);
        originView = new TextView(getContext());
        originView.setTextSize(13);
        originView.setTextColor(getResources().getColor(R.color.colorLightGray));
        // ORs the strike-through bit into the existing paint flags, so other flags already set on
        // the paint are kept and the original price is drawn crossed out.
        originView.getPaint().setFlags(originView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Zero width with weight 1 gives the original price all the space left between the price
        // and the points text, which pushes the points text to the row's right end.
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.setMarginStart(padding);
        priceLayout.addView(originView, params);
        scoreView = new TextView(getContext());
        scoreView = new TextView(getContext());
        scoreView.setTextSize(13);
        scoreView.setTextColor(getResources().getColor(R.color.colorLightGray));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceLayout.addView(scoreView, params);

        RelativeLayout tagLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams llPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayout.setBackgroundColor(Color.WHITE);
        tagLayout.setLayoutParams(llPara);

        // Fixed 130x20dp progress bar, pinned to the right edge and vertically centered in the tag
        // row.
        RelativeLayout.LayoutParams tagRP = new RelativeLayout.LayoutParams(MallUtil.dp2px(getContext(), 130.0f), MallUtil.dp2px(getContext(), 20.0f));
        tagRP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tagRP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        progressView = new ProgressView(getContext());
        progressView.setLayoutParams(tagRP);

        scrollView = new HorizontalScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams scrollRP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 160dp right margin keeps the scrolling tags out of the area taken by the 130dp
        // progress bar on the right.
        scrollRP.setMargins(0, 0, MallUtil.dp2px(getContext(), 160), 0);
        scrollView.setLayoutParams(scrollRP);
        tagLayout.addView(scrollView);
        tagLayout.addView(progressView);
        //标签
        addView(tagLayout);
        //名称
        LinearLayout nameLayout = new LinearLayout(getContext());
        nameLayout.setBackgroundColor(Color.WHITE);
        nameLayout.setOrientation(VERTICAL);
        addView(nameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        nameView = new TextView(getContext());
        nameView.setTextSize(14);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLayout.addView(nameView, params);

        describeView = new TextView(getContext());
        describeView.setTextSize(12);
        describeView.setTextColor(getResources().getColor(R.color.colorLightGray));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLayout.addView(describeView, params);
    }

    /**
     * Builds the tag strip from tagArr: a 30dp-high horizontal row placed inside scrollView, with
     * one red-bordered label per tag showing the tag name followed by " >". Does nothing when
     * tagArr is null or empty.
     */
    private void addTagView(){
        if(tagArr == null || tagArr.size() == 0) return;
        int padding = MallUtil.dp2px(getContext(),10);
        LinearLayout scrollLayout = new LinearLayout(getContext());
        scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollLayout.setBackgroundColor(Color.WHITE);
        scrollLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, padding*3);
        frameLayoutParams.setMarginEnd(MallUtil.dp2px(getContext(),160));
        scrollView.addView(scrollLayout,frameLayoutParams);

        for (int i=0; i<tagArr.size(); i++){
            TextView tagTextView = new TextView(getContext());
            tagTextView.setTextColor(getContext().getResources().getColor(R.color.banner_red));
            tagTextView.setTextSize(12);
            tagTextView.setGravity(Gravity.CENTER);
            tagTextView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_line_2));
            tagTextView.setPadding(padding/2,0,padding/2,0);
            LinearLayout.LayoutParams redLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            redLayoutParams.setMarginEnd(padding);
            scrollLayout.addView(tagTextView,redLayoutParams);
            TFTagInfo tagInfo = tagArr.get(i);

            // The list index is stored as the view's tag and read back in the click handler, so
            // the handler does not need to capture the loop variable.
            tagTextView.setTag(i);
            tagTextView.setText(tagInfo.getName()+" >");

            tagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    tagAction(position);
                }
            });

        }
    }

    /**
     * Resolves the index against tagArr as it is at click time and passes that entry to the
     * listener; with no listener the tap has no effect.
     */
    private void tagAction(int position){
        if(listener != null){
            TFTagInfo tfTagInfo = tagArr.get(position);
            listener.tagAction(tfTagInfo);
        }
    }

    /**
     * Shows both prices with a "¥" prefix and the points text, then stores the tag list and builds
     * the tag strip from it.
     */
    public void loadInfoView(double sellPrice, double shopPrice, int scoreRebateRate, ArrayList<TFTagInfo> arrayList){
        String moneyStr ="¥"+ MallUtil.doubleToString(sellPrice);
        priceView.setText(moneyStr);
        String originStr = "¥"+MallUtil.doubleToString(shopPrice);
        originView.setText(originStr);
        String scoreStr = getResources().getString(R.string.product_score);
        // Every "?" in the string resource becomes the points value. The product is truncated to
        // int before the integer division by 100: price 59.9 at rate 10 gives 599, then 5.
        scoreStr = scoreStr.replace("?",""+(int)(sellPrice*scoreRebateRate) / 100);
        scoreView.setText(scoreStr);
        // Assigned before addTagView because that method reads the field instead of taking the
        // list as an argument.
        this.tagArr = arrayList;
        addTagView();
    }

    public void loadProductName(String name, String describe){
        nameView.setText(name);
        describeView.setText(describe);
    }

    public void setProgressData(int curCount,int sumCount){
        progressView.setData(curCount, sumCount);
    }

    /**
     * Recomputes the current price and points with the same formula as loadInfoView; the original
     * price and the tags are left unchanged.
     */
    public void updateInfo(double sellPrice, int scoreRebateRate){
        String moneyStr ="¥"+ MallUtil.doubleToString(sellPrice);
        priceView.setText(moneyStr);
        String scoreStr = getResources().getString(R.string.product_score);
        scoreStr = scoreStr.replace("?",""+(int)(sellPrice*scoreRebateRate) / 100);
        scoreView.setText(scoreStr);
    }

    /**
     * Callback for taps on a tag in the strip.
     */
    public interface OnProductInfoViewListener{
        void tagAction(TFTagInfo tagInfo);
    }

    public void setOnProductInfoViewListener(OnProductInfoViewListener listener1){
        this.listener = listener1;
    }
}
