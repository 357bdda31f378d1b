/*
 * A RecyclerView row that shows one TagLocationBean. The constructor inflates the row layout into
 * this LinearLayout and binds its two TextViews, and setInfo then fills them for each item.
 */
package com.priretec.goods.Utils.getAddressByLocation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priretec.goods.R;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;

public class AddressItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<TagLocationBean> {

    @BindView(R.id.text_address_name)
    TextView addressName;
    @BindView(R.id.text_address_detail)
    TextView addressDetail;
    private Context context;

    public AddressItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(TagLocationBean tagLocationBean, int i, int i1) {
        addressName.setText(tagLocationBean.getNAME());
        // The detail line joins province, city and district with no separator, so values A, B and
        // C read as ABC. The two int arguments are not used.
        addressDetail.setText(tagLocationBean.getPROVINCE() + tagLocationBean.getCITY() + tagLocationBean.getDISTRICT());

    }

    private void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.item_get_address_by_location, this);
        // Binding has to come after inflate, because the TextViews only exist once the layout is
        // attached to this view.
        ButterKnife.bind(this);
    }
}
