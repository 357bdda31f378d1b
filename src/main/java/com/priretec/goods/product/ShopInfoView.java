/*
 * A RelativeLayout that shows a shop's image, name and sales count. Both constructors inflate
 * shop_info_view into this view and cache its three child views, so the view works whether built
 * in code or from layout XML. ShopActivity finds it by id and calls setShopInfo, which loads the
 * image with Glide at the image view's current size and writes the name and count.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;

/**
 *商铺信息视图
 */

public class ShopInfoView extends RelativeLayout {
    private ImageView imageView;
    private TextView nameText;
    private TextView countView;
    public ShopInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_info_view,this,true);
        imageView = (ImageView)findViewById(R.id.shop_info_img);
         nameText = (TextView)findViewById(R.id.shop_info_name);
         countView = (TextView)findViewById(R.id.shop_info_sellCount);
    }

    public ShopInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_info_view,this,true);
        imageView = (ImageView)findViewById(R.id.shop_info_img);
        nameText = (TextView)findViewById(R.id.shop_info_name);
        countView = (TextView)findViewById(R.id.shop_info_sellCount);
    }

    /**
     *配置商铺信息
     * @param url
     * @param name
     * @param count
     */
    public void setShopInfo(String url,String name,int count){
        GlideApp.with(this).load(url).override(imageView.getWidth(), imageView.getHeight()).into(imageView);
        nameText.setText(name);
        // The count is shown as a bare number.
        countView.setText(String.valueOf(count));
    }
}
