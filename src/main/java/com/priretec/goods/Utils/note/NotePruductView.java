/*
 * A product card for a note. It inflates its layout into itself and fills the image, name,
 * description, sale price and struck-through list price from a ProductBean. The Buy button reports
 * the product's id through OnItemBuyListener. All the work happens in initView, which every
 * constructor calls after storing productBean, because initView reads it straight away.
 */
package com.priretec.goods.Utils.note;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.ProductBean;

public class NotePruductView extends LinearLayout {
    private ImageView iv_product_icon;
    private TextView tv_product_name;
    private TextView tv_buynumber;
    private TextView tv_price;
    private TextView tv_discount;
    private TextView tv_buy;
    private ProductBean productBean;
    /**
     * Only the first constructor sets this. Cards made with the other two constructors have a null
     * listener, so Buy does nothing.
     */
    OnItemBuyListener onItemBuyListener;
    public interface OnItemBuyListener{
        void onItemBuyListener(int product_id);
    }

    public NotePruductView(Context context, ProductBean productBean, OnItemBuyListener onItemBuyListener) {
        super(context);
        this.productBean = productBean;
        this.onItemBuyListener = onItemBuyListener;
        initView();
    }

    public NotePruductView(Context context, @Nullable AttributeSet attrs, ProductBean productBean) {
        super(context, attrs);
        this.productBean = productBean;
        initView();
    }

    public NotePruductView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, ProductBean productBean) {
        super(context, attrs, defStyleAttr);
        this.productBean = productBean;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_note_product_view, this);
        iv_product_icon = view.findViewById(R.id.iv_product_icon);
        tv_product_name = view.findViewById(R.id.tv_product_name);
        tv_buynumber = view.findViewById(R.id.tv_buynumber);
        tv_price = view.findViewById(R.id.tv_price);
        tv_discount = view.findViewById(R.id.tv_discount);
        tv_buy = view.findViewById(R.id.tv_buy);
        tv_product_name.setText(productBean.getNAME());
        tv_buynumber.setText(productBean.getDESCRIPTION());
        // Concatenating with a string makes each setText argument a String; for example, a
        // SALE_PRICE of 25 displays as ¥ 25.
        tv_price.setText("¥ "+productBean.getSALE_PRICE());
        tv_discount.setText(productBean.getPRICE()+"");
        // The strike-through flag is added to the existing paint flags on this TextView.
        tv_discount.getPaint().setFlags(tv_discount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemBuyListener!=null){
                    // The id comes from this card's own productBean, so each card reports its own
                    // product.
                    onItemBuyListener.onItemBuyListener(productBean.getID());
                }
            }
        });
        // The cover is requested at 78dp for both width and height, converted to pixels by
        // MallUtil.dp2px, so Glide sizes the decoded image to that square.
        GlideApp.with(getContext()).load(productBean.getCOVER()).override(MallUtil.dp2px(getContext(), 78), MallUtil.dp2px(getContext(), 78)).into(iv_product_icon);
    }
}
