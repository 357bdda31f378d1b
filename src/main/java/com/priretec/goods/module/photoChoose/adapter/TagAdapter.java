/*
 * Lists TagBean items in a RecyclerView as rows that read "# " followed by the tag's name, and
 * passes row taps to an optional OnItemClickListener along with the position and bean.
 * onCreateViewHolder inflates the row into a ViewHolder1 that caches its one text view, and
 * onBindViewHolder fills it. refreshData swaps in a whole new list and redraws every row without
 * working out what changed.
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
import com.priretec.goods.module.photoChoose.bean.TagBean;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<TagBean> mTabData;

    public TagAdapter(Context context, List<TagBean> tabData) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 ViewHolder1 = (ViewHolder1) holder;

        // A tag named sale shows as "# sale".
        ViewHolder1.tvTag.setText("# " + mTabData.get(position).getNAME());

        int pos = holder.getAdapterPosition();
        // A click handler is attached only when a listener was set before this bind, and the
        // handler keeps the bind-time position and item.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(pos)));
        }

    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvTag;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        TagBean data;

        public MyOnClickListener(int position, TagBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position, TagBean obj);
    }

    /**
     * Keeps the new list itself, not a copy, so later edits to it show after the next notify.
     * notifyDataSetChanged rebinds all visible rows.
     */
    public void refreshData(List<TagBean> datas) {
        mTabData = datas;
        notifyDataSetChanged();
    }
}
