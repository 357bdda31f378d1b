/*
 * Renders one TagLocationBean as a recycler row. initView inflates the row layout into this
 * LinearLayout and binds its two text views, and setInfo fills them with the location name and its
 * province, city and district.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priretec.goods.R;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;

public class AddressItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<TagLocationBean> {

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.tv_location)
    TextView tv_location;

    private Context context;

    public AddressItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(TagLocationBean dataBean, int position, int selectedPosition) {
        // position and selectedPosition do not affect the row, so it looks the same at any place
        // in the list.
        tv_name.setText(dataBean.getNAME());
        // The parts are joined with no separator, so province "A", city "B" and district "C"
        // display as "ABC".
        tv_location.setText(dataBean.getPROVINCE() + dataBean.getCITY() + dataBean.getDISTRICT());
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.item_new_release_location, this);
        // Must come after inflate, because binding looks up tv_name and tv_location inside the
        // inflated layout.
        ButterKnife.bind(this);
    }


}
