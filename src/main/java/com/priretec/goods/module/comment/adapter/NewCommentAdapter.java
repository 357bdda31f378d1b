/*
 * Turns a list of CommentBean into comment rows. Each row shows the author (masked when
 * anonymous), the URL-decoded text, the order spec, a star rating, the formatted time and a round
 * avatar. When a comment has media, a nested three-column grid gets a new CommentImageAdapter on
 * every bind. If it has none, the grid is removed from the layout. Row clicks go to an optional
 * listener with the position and bean captured when the row was bound.
 */
package com.priretec.goods.module.comment.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.comment.bean.CommentBean;
import com.priretec.goods.user.AppraiseStarView;

import java.util.List;

public class NewCommentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CommentBean> mData;

    public NewCommentAdapter(Context context, List<CommentBean> tabData) {
        this.mData = tabData;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_comment, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentBean itemData = mData.get(position);
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // Anonymous comments always show "***", whatever USER_NAME holds.
        holder1.tvName.setText(itemData.isIS_ANONYMOUS() ? "***" : itemData.getUSER_NAME());
        // Uri.decode turns percent escapes back into characters, for example "good%20fit" becomes
        // "good fit". Content is therefore expected to arrive encoded.
        holder1.tvDesc.setText(Uri.decode(itemData.getCONTENT()));
        holder1.tvSize.setText(itemData.getORDER_SPEC());
        holder1.starView.setStarCount(itemData.getSTATISFICATION_INDEX());
        holder1.tvTime.setText(MallUtil.timeDate(itemData.getCOMMENT_TIME(), true));
        // Both sides of the override are MallUtil.dp2px(mContext, 31), so the avatar is square
        // before circleCrop clips it round.
        GlideApp.with(mContext).load(itemData.getPOTRAIT()).circleCrop().override(MallUtil.dp2px(mContext, 31), MallUtil.dp2px(mContext, 31)).into(holder1.ivIcon);
        // A null or empty media list both take the else branch. Visibility is set in both branches
        // because holders are recycled: a row that showed images earlier must be hidden again for
        // a comment without them.
        if (itemData.getMEDIA_LIST() != null && itemData.getMEDIA_LIST().size() > 0) {
            holder1.recyclerView.setVisibility(View.VISIBLE);
            // A new inner adapter is built on every bind, so the nested grid always shows exactly
            // this comment's media.
            CommentImageAdapter commentImageAdapter = new CommentImageAdapter(mContext, itemData.getMEDIA_LIST());
            holder1.recyclerView.setAdapter(commentImageAdapter);

        } else {
            holder1.recyclerView.setVisibility(View.GONE);

        }

        // The click handler is attached only if a listener was set before this bind.
        final int adapterPosition = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(adapterPosition)));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * 自定义内部类点击事件
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        CommentBean data;

        public MyOnClickListener(int position, CommentBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }


    //创建ViewHolder
    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName, tvTime, tvSize, tvDesc;
        LinearLayout llPics;
        AppraiseStarView starView;
        RecyclerView recyclerView;

        public ViewHolder1(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvName=view.findViewById(R.id.tv_name);
            tvTime=view.findViewById(R.id.tv_time);
            tvSize=view.findViewById(R.id.tv_size);
            tvDesc=view.findViewById(R.id.tv_desc);
            starView=view.findViewById(R.id.star);
            recyclerView=view.findViewById(R.id.recyclerview);
            // Set once per holder, when it is created. The three spans match CommentImageAdapter's
            // cells, which are each a third of the screen width.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));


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
        void onItemClick(View view, int position, CommentBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
