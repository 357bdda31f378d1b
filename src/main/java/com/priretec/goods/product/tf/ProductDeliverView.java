/*
 * Shows a delivery row: an address and a line saying whether delivery to it is supported. initView
 * inflates the row layout once, and setData fills both texts on each call.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class ProductDeliverView extends LinearLayout {

    private Context mContext;
    private TextView tvAddress;
    private TextView tvSupport;

    public ProductDeliverView(Context context) {
        super(context);
        // The context is stored before initView runs because initView inflates with mContext.
        mContext = context;
        initView();
    }

    public ProductDeliverView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setData(String address,boolean isSupport){
        if (isSupport){
            tvSupport.setText("支持配送");
        }else {
            tvSupport.setText("暂不支持配送");
        }
        tvAddress.setText(address);
    }

    private void initView(){
        // Inflating with a null parent drops the layout root's own parameters, so match-parent
        // width and wrap-content height are set by hand before the row is added.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_deliver,null);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvSupport = (TextView) view.findViewById(R.id.tv_support);
        addView(view);
    }
}
