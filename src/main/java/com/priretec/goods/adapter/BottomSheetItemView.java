/*
 * Row view for an address list. It inflates item_bottom_sheet_dialog into itself and has
 * ButterKnife fill its three text fields. On setInfo it shows the name, the phone number, and the
 * province, city, county and street address joined with spaces.
 */
package com.priretec.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priretec.goods.R;
import com.priretec.goods.module.comment.bean.AddressBean;

/**
 * 地址选择器自定义View(BottomSheet)
 */

public class BottomSheetItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<AddressBean>{

    private Context context;

    @BindView(R.id.text_code)
    TextView textCode;
    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.text_address)
    TextView textAddress;

    public BottomSheetItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(AddressBean model, int position,int totalLength) {
        textCode.setText(model.getNAME());
        textPhone.setText(model.getPHONENO());
        textAddress.setText(model.getPROVINCE()+" "+model.getCITY()+" "+model.getCOUNTY()+" "+model.getADDRESS());
    }

    private void initView(){
        // The row takes the full width and wraps its height around the inflated layout; bind must
        // follow the inflate so the ids exist to be found.
        LayoutParams params=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        View.inflate(getContext(), R.layout.item_bottom_sheet_dialog,this);
        ButterKnife.bind(this);
    }
}
