/*
 * Shows ImageAddBean items as square tiles a quarter of the screen width wide. A type 0 bean loads
 * the image file at its path, and any other type shows the add_gray drawable. A tap on a tile is
 * passed with its position and bean to OnItemClickListener, so the caller can tell the kinds apart
 * by type. The adapter keeps the caller's list reference, so changes to that list need a notify
 * call.
 */
package com.priretec.goods.module.photoChoose.adapter;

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
import com.priretec.goods.module.photoChoose.bean.ImageAddBean;

import java.io.File;
import java.util.List;

public class ImageAddAdapter extends RecyclerView.Adapter {
    private List<ImageAddBean> mTabData;
    private Context mContext;
    private ImageAddAdapter.OnItemClickListener onItemClickListener;

    public ImageAddAdapter( Context mContext, List<ImageAddBean> mTabData) {
        this.mTabData = mTabData;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(ImageAddAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image,parent, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder1, final int position) {

            ViewHolder1 holder = (ViewHolder1) holder1;
        // Fresh params are built for each bind, sizing the tile's container to a quarter of the
        // screen width on both sides, for example 270px on a 1080px-wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getWidth(mContext)/4, ScreenUtils.getWidth(mContext)/4);
        holder.relativeLayout.setLayoutParams(params);
        // Type 0 is loaded from the bean's path as a file. Every other type gets the add_gray
        // drawable, decoded at the same tile size.
        if(mTabData.get(position).getType() ==0){
            GlideApp.with(mContext)
                    .load(new File(mTabData.get(position).getPath()))
                    .override(ScreenUtils.getWidth(mContext)/4,ScreenUtils.getWidth(mContext)/4)
                    .into(holder.imageView);
        }else {

            GlideApp.with(mContext).load(R.drawable.add_gray)
                    .override(ScreenUtils.getWidth(mContext)/4,ScreenUtils.getWidth(mContext)/4)
                    .into(holder.imageView);
        }

        //如果设置了回调，则设置点击事件
        int p = holder1.getAdapterPosition();
        // Each bind attaches a new listener holding this row's index and bean, but only when a
        // listener has been set.
        if (onItemClickListener != null) {
            holder1.itemView.setOnClickListener(new ImageAddAdapter.MyOnClickListener(position,mTabData.get(p)));
        }
    }

    @Override
    public int getItemCount() {
        return mTabData.size();
    }


    /**
     * Passes the bound index and bean to onItemClickListener. It is only created when that
     * listener is non-null.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ImageAddBean data;
        public MyOnClickListener(int position, ImageAddBean data) {
            this.position= position;
            this.data = data;
        }


        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v,position, data);
        }
    }

    /**
     * Looks up the tile's image and container once per holder. The layout must provide a
     * RoundImageView at iv and a RelativeLayout at rl, or the casts fail.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder{
        RoundImageView imageView;
        RelativeLayout relativeLayout;


        public ViewHolder1(View itemView) {
            super(itemView);

            imageView = (RoundImageView) itemView.findViewById(R.id.iv);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
        }

    }



    public interface OnItemClickListener {
        public void onItemClick(View view, int position, ImageAddBean data);
    }
}
