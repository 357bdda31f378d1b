/*
 * Footer for the mall order confirmation screen. It inflates its layout into itself and shows the
 * invoice choice, the total and discount, and a note field. It does nothing with user input
 * itself: invoice taps and note edits go to listeners the host registers. The host pushes the
 * chosen invoice title and the prices back in through the two update methods.
 */
package com.priretec.goods.pay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

/**
 * 商城订单确认
 */
public class OrderConfirmFooter extends LinearLayout{

    private TextView invoiceView;
    private TextView amountView;
    private TextView discountView;

    private EditText mEtNote;

    public OrderConfirmFooter(Context context) {
        super(context);
        // Both constructors call initView, so the footer works whether it is created in code or
        // inflated from XML.
        initView(context);
    }

    public OrderConfirmFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.order_confirm_footer, this);
        invoiceView = (TextView) findViewById(R.id.confirm_footer_invoice);
        mEtNote = (EditText) findViewById(R.id.et_note);
        mEtNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit with the whole current text, so the host always holds the
                // latest note. While no listener is set, edits are not reported.
                if (onEdittextChangedListener!=null)
                    onEdittextChangedListener.onEditChanged(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Default label shown until updateInvoiceTitle receives a non-empty title.
        invoiceView.setText("不开发票"+ " >");
        invoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceClick();
            }
        });

        amountView = (TextView) findViewById(R.id.confirm_footer_total_price);
        discountView = (TextView) findViewById(R.id.confirm_footer_discount);
    }

    /**
     * 设置发票内容
     */
    public void updateInvoiceTitle(String invoiceTitle){
        // A null or empty title leaves the current label unchanged, so this method cannot put the
        // label back to its default text.
        if(TextUtils.isEmpty(invoiceTitle))return;

        invoiceView.setText(invoiceTitle + "  >");
    }

    /**
     * The discount is expected as a positive amount, because this method adds the minus sign
     * itself. Both numbers are formatted by MallUtil.doubleToString after the currency sign.
     */
    public void updateOrderPrice(double total, double discount){
        String amount = "¥" + MallUtil.doubleToString(total);
        amountView.setText(amount);

        String dis = "-¥" + MallUtil.doubleToString(discount);
        discountView.setText(dis);
    }

    private void invoiceClick() {
        // Taps do nothing until a listener is registered.
        if(listener != null)listener.clickInvoice();
    }

    public interface OnInvoiceClickListener{
        void clickInvoice();
    }

    private OnInvoiceClickListener listener;
    public void setOnInvoiceClickListener(OnInvoiceClickListener listener){
        this.listener = listener;
    }

    private OnEdittextChangedListener onEdittextChangedListener;

    public interface OnEdittextChangedListener{
        void onEditChanged(String note);
    }

    public void setOnEdittextChangedListener(OnEdittextChangedListener onEdittextChangedListener) {
        this.onEdittextChangedListener = onEdittextChangedListener;
    }

}
