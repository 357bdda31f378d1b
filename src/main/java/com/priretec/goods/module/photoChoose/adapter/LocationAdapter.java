/*
 * Shows a list of TagLocationBean items in a RecyclerView, one row per item with its location text
 * and its name. onCreateViewHolder inflates the row layout into a ViewHolder1 that looks up the
 * two text views once, and onBindViewHolder fills them from the item at the bound position. Row
 * taps reach the caller only through the OnItemClickListener. It must be set before rows are
 * bound, because a bind attaches a click handler only while a listener is present.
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
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Stored as passed, not copied, so changes to the caller's list show only after the adapter is
     * notified. Its size is the row count.
     */
    private List<TagLocationBean> mTabData;

    public LocationAdapter(Context context, List<TagLocationBean> tabData) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_location, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 ViewHolder1 = (ViewHolder1) holder;
        ViewHolder1.tvLocation.setText(mTabData.get(position).getLOCATION());
        ViewHolder1.tvName.setText(mTabData.get(position).getNAME());

        // The handler keeps the bind-time position and item, so if the list changes without a
        // rebind, a tap still reports those earlier values.
        int pos = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(pos)));
        }
    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvLocation, tvName;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLocation = itemView.findViewById(R.id.tv_location);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        TagLocationBean data;

        public MyOnClickListener(int position, TagLocationBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position, TagLocationBean obj);
    }

}
