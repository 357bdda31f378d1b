/*
 * Shows one cover thumbnail in a recycler list. initView inflates the item layout and binds the
 * rounded image and the selection marker. setInfo then loads the bean's image path with Glide and
 * shows the marker only when the bean is flagged selected. The selection state comes from the
 * bean, not from the selectedPosition argument.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.module.photoChoose.bean.PreviewCoverBean;
import com.priretec.goods.views.XCRoundRectImageView;

public class PreviewCoverItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<PreviewCoverBean> {
    private Context context;

    @BindView(R.id.img_preview_cover)
    XCRoundRectImageView img_cover;

    @BindView(R.id.img_cover_selected)
    ImageView imgSelected;

    public PreviewCoverItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setInfo(PreviewCoverBean dataBean, int position, int selectedPosition) {

        GlideApp.with(context).load(dataBean.getPath())
                .into(img_cover);

        // Both branches set visibility explicitly, so a recycled view does not keep the marker
        // from the bean it showed before.
        if (dataBean.isSelected()){
            imgSelected.setVisibility(VISIBLE);
        }else {
            imgSelected.setVisibility(View.GONE);

        }
    }

    private void initView() {
        // Wraps content in both directions, so the item's size follows the inflated layout.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.item_update_video_cover, this);
        ButterKnife.bind(this);
    }


}
