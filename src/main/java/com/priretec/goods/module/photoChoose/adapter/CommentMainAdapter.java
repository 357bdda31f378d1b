/*
 * Shows a list of CommentBean items as item_comment_main rows. Each row has an avatar, nickname,
 * formatted time, the comment text (prefixed with a blue replied-to name when there is one) and a
 * preview of the comment's top child reply. The adapter keeps the caller's list reference and
 * indexes into it by position, so changes to that list must be followed by a notify call. A bind
 * carrying the "REFRESH_CHILD" payload also rewrites the child-reply preview and its "查看N条回复"
 * link. Taps on the text go to AddCommentListener, taps on the row go to OnItemClickListener, and
 * taps on the reply area open CommentMainActivity for that comment.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.CommentBean;
import com.priretec.goods.module.photoChoose.CommentMainActivity;

import java.util.List;

public class CommentMainAdapter extends RecyclerView.Adapter {
    private List<CommentBean> mData;
    private Context mContext;
    private CommentMainAdapter.OnItemClickListener onItemClickListener;
    /**
     * Both listeners are optional. Text taps are ignored while addCommentListener is null, and the
     * row listener is only attached when onItemClickListener is set.
     */
    private AddCommentListener addCommentListener;

    public CommentMainAdapter( Context mContext,  List<CommentBean> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(CommentMainAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is not consulted.
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_main,parent, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a plain rebind, which is delegated to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            //有附带参数，增量更新
            ViewHolder1 holder1 = (ViewHolder1) holder;
            CommentBean data = mData.get(position);
            // Only the first payload is checked. Any payload other than "REFRESH_CHILD" adds
            // nothing in this branch.
            if(payloads.get(0).equals("REFRESH_CHILD")){
                //当二级评论更新
                if(data.getTOP_CHILD_CHAT()!=null){
                    //有二级评论
                    holder1.rlMore.setVisibility(View.VISIBLE);
                    // The child's nickname is preferred. When it is null, the child's CREATE_USER
                    // is shown instead, giving "nick: text" or "user: text".
                    if(data.getTOP_CHILD_CHAT().getFROM_NICK_NAME()!=null){
                        holder1.tvCommentChild.setText(data.getTOP_CHILD_CHAT().getFROM_NICK_NAME() + ": " + data.getTOP_CHILD_CHAT().getTEXT_CONTENT());
                    }else {
                        holder1.tvCommentChild.setText(data.getTOP_CHILD_CHAT().getCREATE_USER() + ": " + data.getTOP_CHILD_CHAT().getTEXT_CONTENT());
                    }
                    // The link appears only with two or more replies. With exactly one reply the
                    // preview already shows it. For example, a total of 3 displays "查看3条回复 > ".
                    if(data.getCHILDREN_CHAT_TOTAL()>1){
                        holder1.tvMore.setVisibility(View.VISIBLE);
                        holder1.tvMore.setText("查看"+data.getCHILDREN_CHAT_TOTAL()+"条回复"+" > ");
                        // In this branch the click goes on tvMore, while the full bind puts it on
                        // rlMore. Both open CommentMainActivity with the same arguments.
                        holder1.tvMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentMainActivity.start(mContext,data,true,0);
                            }
                        });
                    }else {
                        holder1.tvMore.setVisibility(View.GONE);
                    }
                }else {
                    //没有二级评论
                    holder1.rlMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder1, final int position) {

        ViewHolder1 holder = ( ViewHolder1)holder1;
        // Held final so the click listeners below can capture this row's bean.
        final CommentBean commentBean = mData.get(position);

        holder.tvName.setText(commentBean.getFROM_NICK_NAME());
        holder.tvTime.setText(MallUtil.timeDate(commentBean.getCREATE_DATE(),true));// 评论时间
        holder.tvContent.setText(commentBean.getTEXT_CONTENT());
        // A non-null, non-empty TO_NICK_NAME turns the text into "回复 name: content". Otherwise the
        // plain content is shown.
        if (commentBean.getTO_NICK_NAME()!=null && !commentBean.getTO_NICK_NAME().equals("")){
            SpannableString sp = new SpannableString("回复 "+commentBean.getTO_NICK_NAME()+": "+commentBean.getTEXT_CONTENT());
            // The span starts at index 3, just after the three characters "回复 ", and ends before
            // ": ". A 4-character name is coloured from index 3 up to index 7, end excluded.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0099EE")), 3, 3+commentBean.getTO_NICK_NAME().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvContent.setText(sp);
        }else {
            holder.tvContent.setText(commentBean.getTEXT_CONTENT());
        }
        // position is captured at bind time, so a tap reports that index until the row is bound
        // again.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCommentListener!=null){addCommentListener.addComment(position,commentBean);}

            }
        });
        // The avatar is requested at 48dp square and cropped to a circle.
        GlideApp.with(mContext)
                .load(commentBean.getFROM_PORTRAIT())
                .override(MallUtil.dp2px(mContext,48.0F),MallUtil.dp2px(mContext,48.0F))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.ivIcon);
        // Both branches set rlMore's visibility, so a recycled row never keeps the reply area of
        // the comment it showed before.
        if(commentBean.getTOP_CHILD_CHAT()!=null){
            //有二级评论
            holder.rlMore.setVisibility(View.VISIBLE);
            holder.rlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentMainActivity.start(mContext,commentBean,true,0);
                }
            });
            if(commentBean.getTOP_CHILD_CHAT().getFROM_NICK_NAME()!=null){
                holder.tvCommentChild.setText(commentBean.getTOP_CHILD_CHAT().getFROM_NICK_NAME() + ": " + commentBean.getTOP_CHILD_CHAT().getTEXT_CONTENT());
            }else {
                holder.tvCommentChild.setText(commentBean.getTOP_CHILD_CHAT().getCREATE_USER() + ": " + commentBean.getTOP_CHILD_CHAT().getTEXT_CONTENT());
            }
            if(commentBean.getCHILDREN_CHAT_TOTAL()>1){
                holder.tvMore.setVisibility(View.VISIBLE);
                holder.tvMore.setText("查看"+commentBean.getCHILDREN_CHAT_TOTAL()+"条回复"+" > ");
            }else {
                holder.tvMore.setVisibility(View.GONE);
            }
        }else {
            //没有二级评论
            holder.rlMore.setVisibility(View.GONE);
        }

        //如果设置了回调，则设置点击事件
        int p = holder.getAdapterPosition();
        // Each bind attaches a new listener that carries this row's index and bean.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position,mData.get(p)));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Forwards the bound index and bean to onItemClickListener. It is only created when that
     * listener is non-null.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        CommentBean data;
        public MyOnClickListener(int position, CommentBean data) {
            this.position= position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v,position, data);
        }
    }

    class ViewHolder1 extends RecyclerView.ViewHolder{
        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        TextView tvLiked;
        ImageView ivLiked;
        TextView  tvContent;
        TextView  tvCommentChild;
        ImageView ivComment;
        TextView  tvMore;
        RelativeLayout rlMore;


        public ViewHolder1(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvLiked = itemView.findViewById(R.id.tv_total_like);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvCommentChild = itemView.findViewById(R.id.tv_comment_child);
            tvMore = itemView.findViewById(R.id.tv_comment_more);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivComment = itemView.findViewById(R.id.iv_comment);
            ivLiked = itemView.findViewById(R.id.iv_liked);
            rlMore = itemView.findViewById(R.id.rl_more_comment);
        }

    }

    /**
     * Receives row taps with the bind-time position and the row's bean.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position, CommentBean data);
    }

    /**
     * Receives taps on a comment's text, with the same position and bean, so the caller can start
     * a reply to it.
     */
    public interface AddCommentListener {
        public void addComment(int position, CommentBean data);
    }
}
