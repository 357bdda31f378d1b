/*
 * Lists TagTypeBean items in a RecyclerView, each row showing the type's name over a picture
 * loaded with Glide from the bean's PIC_URL. onCreateViewHolder inflates the row into a
 * ViewHolder1 that caches its views. onBindViewHolder fills them and, when a listener is already
 * set, attaches a click handler that passes the position and bean to OnItemClickListener.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.RoundImageView;
import com.priretec.goods.module.photoChoose.bean.TagTypeBean;

import java.util.List;

public class TagTypeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<TagTypeBean> mTabData;

    /**
     * Keeps the caller's list itself, not a copy, and getItemCount reads its size each time it is
     * called.
     */
    public TagTypeAdapter(Context context, List<TagTypeBean> tabData) {
        mTabData = tabData;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_type, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 ViewHolder1 = (ViewHolder1) holder;
        // Read once and reused for both the name and the picture.
        TagTypeBean bean = mTabData.get(position);
        ViewHolder1.tvName.setText(bean.getNAME());

        GlideApp.with(mContext)
                .load(bean.getPIC_URL())
                .override(90, 60)
                .into(ViewHolder1.ivBg);

        int pos = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            // The handler holds the position and item as they were at bind time, and a listener
            // set later takes effect only on rows bound afterwards.
            holder.itemView.setOnClickListener(new TagTypeAdapter.MyOnClickListener(position, mTabData.get(pos)));
        }

    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvName;
        RoundImageView ivBg;
        View viewD;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            viewD = itemView.findViewById(R.id.view_d);
            ivBg = itemView.findViewById(R.id.iv_bg);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        TagTypeBean data;

        public MyOnClickListener(int position, TagTypeBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position, TagTypeBean obj);
    }

}
