/*
 * Shows the images picked for an appraisal as square cells, each a quarter of the screen width on
 * a side. A bean whose type is 0 is loaded from its local file path, and any other type shows the
 * gray add drawable instead. The caller's list is kept by reference and read on every bind. A
 * click is passed to the optional OnItemClickListener with the position and bean captured at bind
 * time, so the listener must be set before cells are bound for those cells to respond.
 */
package com.priretec.goods.module.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.RoundImageView;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.module.comment.bean.AppraiseImageBean;

import java.io.File;
import java.util.List;

public class AppraiseImageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AppraiseImageBean> mTabData;


    public AppraiseImageAdapter(Context context,List<AppraiseImageBean> tabData) {
        this.mTabData=tabData;
        mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1= (ViewHolder1) holder;
        // Both sides use the same quarter width, for example 1080 / 4 = 270 px. The same value
        // goes to Glide's override, so the decoded bitmap matches the cell instead of the full
        // photo size.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ScreenUtils.getWidth(mContext)/4, ScreenUtils.getWidth(mContext)/4);
        holder1.relativeLayout.setLayoutParams(layoutParams);
        // Type 0 means a real file on the device. Every other value falls to the add-button
        // drawable.
        if (mTabData.get(position).getType()==0){
            GlideApp.with(mContext).load(new File(mTabData.get(position).getPath())).override(ScreenUtils.getWidth(mContext)/4, ScreenUtils.getWidth(mContext)/4).into(holder1.imageView);
        }else {
            GlideApp.with(mContext).load(R.drawable.add_gray).override(ScreenUtils.getWidth(mContext)/4, ScreenUtils.getWidth(mContext)/4).into(holder1.imageView);
        }
        // The click handler is attached only when a listener exists at bind time, so cells bound
        // earlier get one only after they are rebound.
        final int adapterPosition = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mTabData.get(adapterPosition)));
        }

    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }


    /**
     * 自定义内部类点击事件
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        AppraiseImageBean data;

        public MyOnClickListener(int position, AppraiseImageBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Reports the position and bean stored when the cell was bound, not a value looked up
            // at click time.
            onItemClickListener.onItemClick(v, position, data);
        }
    }


    //创建ViewHolder
    class ViewHolder1 extends RecyclerView.ViewHolder {
        RoundImageView imageView;
        RelativeLayout relativeLayout;
        public ViewHolder1(View view) {
            super(view);
            imageView = (RoundImageView) view.findViewById(R.id.iv);
            relativeLayout=view.findViewById(R.id.rl);
        }
    }

    /**
     * Null until setOnItemClickListener is called. onBindViewHolder checks it before attaching
     * click handlers.
     */
    private OnItemClickListener onItemClickListener;


    /**
     * 对外提供的自定义监听器接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AppraiseImageBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
