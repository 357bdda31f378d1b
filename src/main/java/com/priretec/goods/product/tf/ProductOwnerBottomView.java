/*
 * Builds a horizontal bottom bar with a 60dp cart column followed by two equal-width text buttons,
 * "buy to save" and "share to earn". Each of the three clickable views carries an integer tag (1
 * cart, 2 buy, 3 share) that storeOwnerAction passes unchanged to
 * OnOwnerBottomViewListener.bottomClick. The two buttons have no text until showEarn fills both
 * with two-line styled text built from MallUtil.calcEarnPrice.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

/**
 * 底部好店主页底部bottom view
 */

public class ProductOwnerBottomView extends LinearLayout {

    private OnOwnerBottomViewListener listener;
    private TextView buyView;
    private TextView shareView;

    public ProductOwnerBottomView(Context context) {
        super(context);
        initView();
    }

    public ProductOwnerBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);

        // h is 60dp in pixels. The cart column is h wide, its icon is h/3 (20dp) square with an
        // h/12 (5dp) top margin, and its label is h/3 tall.
        int h = MallUtil.dp2px(getContext(), 60);
        LinearLayout cartView = new LinearLayout(getContext());
        cartView.setBackgroundColor(Color.WHITE);
        cartView.setOrientation(VERTICAL);
        cartView.setGravity(Gravity.CENTER);
        // The view tag is the code reported to the listener; the buy and share views use 2 and 3
        // in the same way.
        cartView.setTag(1);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = ((int) view.getTag());
                storeOwnerAction(tag);
            }
        });
        LayoutParams params = new LayoutParams(h,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(cartView,params);

        ImageView cIv = new ImageView(getContext());
        cIv.setImageDrawable(getResources().getDrawable(R.drawable.shopbag_item));
        LayoutParams ipa = new LayoutParams(h / 3,h / 3);
        ipa.setMargins(0,h / 12,0,0);
        cartView.addView(cIv,ipa);

        TextView cTv = new TextView(getContext());
        cTv.setText("购物车");
        cTv.setTextColor(getResources().getColor(R.color.colorLightGray));
        cTv.setTextSize(12);
        cTv.setGravity(Gravity.CENTER);
        cartView.addView(cTv,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h / 3));


        buyView = new TextView(getContext());
        buyView.setGravity(Gravity.CENTER);
        buyView.setTextColor(getResources().getColor(R.color.colorLightGray));
        buyView.setTextSize(12);
        buyView.setBackgroundColor(getResources().getColor(R.color.viewBg));
        buyView.setTag(2);
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = ((int) view.getTag());
                storeOwnerAction(tag);
            }
        });
        // Width 0 with weight 1 on both buy and share splits whatever is left after the fixed cart
        // column evenly between them.
        LayoutParams lpb = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lpb.weight = 1;
        addView(buyView,lpb);

        shareView = new TextView(getContext());
        shareView.setGravity(Gravity.CENTER);
        shareView.setTextColor(Color.WHITE);
        shareView.setTextSize(12);
        shareView.setBackgroundColor(getResources().getColor(R.color.banner_red));
        shareView.setTag(3);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = ((int) view.getTag());
                storeOwnerAction(tag);
            }
        });
        LayoutParams lps = new LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        lps.weight = 1;
        addView(shareView,lps);

    }

    /**
     * Clicks are ignored while no listener is set.
     */
    private void storeOwnerAction(int tag) {
        if (listener != null) {
            listener.bottomClick(tag);
        }
    }

    /**
     * For an earn string E, the buy text is "省钱购", a newline, then "立省" + E, and the share text
     * follows the same pattern with "分享赚" and "立赚".
     */
    public void showEarn(double price) {
        String earn = MallUtil.doubleToString(MallUtil.calcEarnPrice(price));
        SpannableString buyText = new SpannableString("省钱购\n立省" + earn);
        ForegroundColorSpan normalSpan = new ForegroundColorSpan(getResources().getColor(R.color.textNormal));
        // The span range 0–3 covers only the three-character title before the newline; the second
        // line keeps the view's own 12sp size and colour.
        buyText.setSpan(normalSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second argument true makes 16 a dip value, so the title line scales with screen
        // density.
        AbsoluteSizeSpan buySizeSpan = new AbsoluteSizeSpan(16, true);
        buyText.setSpan(buySizeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyView.setText(buyText);

        SpannableString shareText = new SpannableString("分享赚\n立赚" + earn);
        // The share button's text colour is already white, so this span leaves the title the same
        // colour as the rest and only the size span below changes it.
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        shareText.setSpan(whiteSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan shareSizeSpan = new AbsoluteSizeSpan(16, true);
        shareText.setSpan(shareSizeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareView.setText(shareText);
    }

    public void setOnOwnerViewListener(OnOwnerBottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * The tag received is 1 for the cart, 2 for buy and 3 for share, taken from the clicked view.
     */
    public interface OnOwnerBottomViewListener {
        void bottomClick(int tag);
    }
}
