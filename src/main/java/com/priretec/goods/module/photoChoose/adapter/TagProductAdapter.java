/*
 * Lists TagProductBean items in a RecyclerView, each row showing a name, a description and a cover
 * thumbnail loaded with Glide. onCreateViewHolder inflates the row into a ViewHolder1 that caches
 * its views, and onBindViewHolder fills them, building the thumbnail address through
 * MallUtil.qnUrl from the cover and a fixed size. Row taps reach the optional OnItemClickListener
 * with the position and bean, but only for rows bound after the listener was set.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.photoChoose.bean.TagProductBean;

import java.util.List;

public class TagProductAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<TagProductBean> mData;
    /**
     * Set once in the constructor from MallUtil.dp2px(mContext, 10), and used here only, times
     * four, as the requested thumbnail width and height.
     */
    private int padding;

    public TagProductAdapter(Context context, List<TagProductBean> tabData) {
        mData = tabData;
        mContext = context;
        padding = MallUtil.dp2px(mContext, 10);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_product, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 ViewHolder1 = (ViewHolder1) holder;
        ViewHolder1.tvDesc.setText(mData.get(position).getDESCRIPTION());
        ViewHolder1.tvName.setText(mData.get(position).getNAME());
        // Both requested dimensions are padding * 4, so if dp2px returned 30, the address asks for
        // 120 by 120.
        String qnImageUrl = MallUtil.qnUrl(mData.get(position).getCOVER(), padding * 4, padding * 4);

        // The placeholder drawable fills the view while the cover loads, so a recycled row does
        // not go on showing the previous row's picture.
        GlideApp.with(mContext)
                .load(qnImageUrl)
                .placeholder(R.drawable.placehold_main)
                .into(ViewHolder1.iv);

        // The handler keeps the bind-time position and item, so a tap reports them even if the
        // list has since changed without a rebind.
        int pos = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(pos)));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tvName, tvDesc;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            iv = itemView.findViewById(R.id.iv);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        TagProductBean data;

        public MyOnClickListener(int position, TagProductBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position, TagProductBean obj);
    }

}
