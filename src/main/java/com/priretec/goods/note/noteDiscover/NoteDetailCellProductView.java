/*
 * Product card inflated from a layout resource. showItem fills in the name, description and cover
 * image, plus a price line: the sale price followed by the regular price, drawn grey and struck
 * through. showItem also stores the product id, which the click listener on the whole card later
 * passes to TemplateJumpParser to open the detail screen.
 */
package com.priretec.goods.note.noteDiscover;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.ProductBean;

public class NoteDetailCellProductView extends LinearLayout {

    private ImageView imageView;
    private TextView nameView;
    private TextView priceView;
    private TextView contentView;
    /**
     * Product id from the most recent showItem, read when the card is tapped; it stays 0 until
     * showItem is called.
     */
    private int clsId;

    public NoteDetailCellProductView(Context context) {
        super(context);
        initView();
    }

    public NoteDetailCellProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        View view = View.inflate(getContext(), R.layout.note_detail_item_product_view,this);
        imageView = view.findViewById(R.id.note_detail_product_item_image);

        nameView = view.findViewById(R.id.note_detail_product_item_name);
        priceView = view.findViewById(R.id.note_detail_product_item_price);
        contentView = view.findViewById(R.id.note_detail_product_item_content);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the card to be created with an Activity context.
                TemplateJumpParser.jumpDetail((Activity) getContext(),clsId);
            }
        });
    }

    public void showItem(ProductBean bean){
        clsId = bean.getID();
        nameView.setText(bean.getNAME());
        contentView.setText(bean.getDESCRIPTION());
        // Before layout, getWidth and getHeight return 0. That is the case when the pager calls
        // showItem right after building the card, so the request then carries 0x0.
        String url = MallUtil.qnUrl(bean.getCOVER(),imageView.getWidth(),imageView.getHeight());
        GlideApp.with(getContext()).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

        String salePriceStr = "¥" + MallUtil.doubleToString(bean.getSALE_PRICE());
        String priceStr = "¥" + MallUtil.doubleToString(bean.getPRICE());
        // If doubleToString gives "9.9" and "19.9", the text is ¥9.9¥19.9 and both spans cover
        // characters 4 to 9, which is the regular price only.
        SpannableString str = new SpannableString(salePriceStr + priceStr);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorLightGray)),
                salePriceStr.length(),str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Exclusive-exclusive bounds mean text inserted at either end of the span is not styled.
        str.setSpan(new StrikethroughSpan(),salePriceStr.length(),str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(str);
    }
}
