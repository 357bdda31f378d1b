/*
 * Builds a white store card with a round 50dp logo on the left, the store name and slogan stacked
 * in the middle, and a red label and a bold product count on the right. initView creates all child
 * views once. showShopInfo then fills them from a ProductStoreInfo, replacing only images and
 * text, so it can be called again to refresh the card.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class ProductShopView extends LinearLayout {
    private ImageView imageView;
    private TextView nameView;
    private TextView valueView;

    /**
     * Holds only the count text; the label before it is a separate TextView built in initView.
     */
    private TextView soldView;

    public ProductShopView(Context context) {
        super(context);
        initView();
    }

    public ProductShopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);
        int padding = MallUtil.dp2px(getContext(), 10);
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Five times the 10dp padding gives a 50dp square, which matches the image size requested
        // in showShopInfo.
        LayoutParams params = new LayoutParams(padding * 5, padding * 5);
        addView(imageView, params);
        LinearLayout detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(VERTICAL);
        detailLayout.setBackgroundColor(Color.WHITE);
        detailLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The detail column takes the width left between the logo and the sold label.
        params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMarginStart(padding);
        addView(detailLayout, params);

        nameView = new TextView(getContext());
        nameView.setTextSize(13);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailLayout.addView(nameView, params);

        valueView = new TextView(getContext());
        valueView.setTextColor(getResources().getColor(R.color.colorLightGray));
        valueView.setTextSize(11);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailLayout.addView(valueView, params);

        // A label whose text comes from the shop_sold string and never changes, so no field keeps
        // it.
        TextView view = new TextView(getContext());
        view.setTextSize(13);
        view.setTextColor(getResources().getColor(R.color.banner_red));
        view.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMarginEnd(padding);
        addView(view, params);
        view.setText(getResources().getString(R.string.shop_sold));
        soldView = new TextView(getContext());
        soldView.setTextSize(14);
        soldView.setTextColor(getResources().getColor(R.color.banner_red));
        soldView.setGravity(Gravity.CENTER_VERTICAL);
        soldView.getPaint().setFakeBoldText(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(soldView, params);
    }

    public void showShopInfo(ProductStoreInfo storeInfo) {
        // The pixel size of 50dp is passed to MallUtil.qnUrl as both width and height, so the
        // requested image matches the logo slot.
        int urlWidth = MallUtil.dp2px(getContext(), 50);
        String url = MallUtil.qnUrl(storeInfo.getCover(), urlWidth, urlWidth);
        // Glide shows placehold_main until loading finishes, then CircleCrop cuts the bitmap into
        // a circle.
        GlideApp.with(getContext()).load(url)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
        nameView.setText(storeInfo.getStoreName());
        valueView.setText(storeInfo.getDescribe());
        // An arrow is added after the count, so 12 becomes "12 ▸".
        String count = storeInfo.getProductCount() + " ▸";
        soldView.setText(count);
    }
}
