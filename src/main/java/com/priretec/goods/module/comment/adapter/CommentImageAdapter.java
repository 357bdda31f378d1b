/*
 * Shows a comment's media as square thumbnails, each a third of the screen width, loaded by Glide
 * from each entry's MEDIA_URL. NewCommentAdapter creates one of these per comment row to fill its
 * three-column grid. The list passed in replaces the field's initial empty list and may be null,
 * in which case no items are shown. Clicks go to an optional listener with the position and the
 * media entry captured when the cell was bound.
 */
package com.priretec.goods.module.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.module.comment.bean.CommentMedia;

import java.util.ArrayList;
import java.util.List;

public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor overwrites this empty list with its argument, so a null argument leaves the
     * field null.
     */
    private List<CommentMedia> mImages = new ArrayList<>();

    public CommentImageAdapter(Context context, List<CommentMedia> data) {
        mContext = context;
        mImages = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.comment_images_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentMedia itemInfo = mImages.get(position);
        // The view's existing params are changed in place and set back, so any other layout values
        // from the XML are kept. With a 1080 px screen both sides become 360 px.
        ViewGroup.LayoutParams layoutParams = holder.ivImage.getLayoutParams();
        layoutParams.width = ScreenUtils.getWidth(mContext) / 3;
        layoutParams.height = ScreenUtils.getWidth(mContext) / 3;
        holder.ivImage.setLayoutParams(layoutParams);
        // No placeholder is used, so a recycled cell stays blank until the new picture loads.
        GlideApp.with(mContext).load(mImages.get(position).getMEDIA_URL()).override(ScreenUtils.getWidth(mContext) / 3,ScreenUtils.getWidth(mContext) / 3).placeholder(null).into(holder.ivImage);

        // The handler is attached only if a listener was set before this bind. Later cells pick it
        // up only after a rebind.
        final int adapterPosition = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mImages.get(adapterPosition)));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 items, so the adapter can be built with null without crashing
        // here.
        return mImages == null ? 0 : mImages.size();
    }



    /**
     * 自定义内部类点击事件
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        CommentMedia data;

        public MyOnClickListener(int position, CommentMedia data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Sends the position and entry fixed at bind time.
            onItemClickListener.onItemClick(v, position, data);
        }
    }


    /**
     * Static, so a holder keeps no reference to its adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvSelect = itemView.findViewById(R.id.tv_select);
        }
    }


    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;


    /**
     * 对外提供的自定义监听器接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CommentMedia data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
