/*
 * Shows ImageBean files as a grid of square tiles a quarter of the screen width wide, and tracks
 * which images the user has picked, up to mMaxCount. setSelect toggles one image: it adds the
 * image to or removes it from mSelectList, flips the bean's selected flag, then rebinds every row.
 * Each selected tile shows its 1-based place in mSelectList. Row taps are passed to
 * OnItemClickListener, and the caller decides when to call setSelect. getSelectList hands out the
 * live list, and setSelectList replaces it.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.module.photoChoose.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图库适配器
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageBean> mImages;
    private List<ImageBean> mSelectList = new ArrayList<>();
    private ImageAdapter.OnItemClickListener onItemClickListener;
    private OnSelectListener onSelectListener;
    /**
     * Upper limit on mSelectList's size, enforced only when adding through setSelect.
     */
    private int mMaxCount;//最大张数

    public ImageAdapter(Context context, int maxCount, List<ImageBean> imageList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMaxCount = maxCount;
        mImages = imageList;
        // Sets every bean's width and height to the screen width, so each is recorded as a
        // screen-wide square. This changes the caller's beans.
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setWidth(ScreenUtils.getWidth(mContext));
            imageList.get(i).setHeight(ScreenUtils.getWidth(mContext));// 高度与屏幕等宽
        }
    }

    public void setOnItemClickListener(ImageAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.adapter_images_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String url = mImages.get(position).getPath();
        // A row whose path is null or empty is skipped entirely and keeps whatever the holder
        // showed last.
        if (holder == null || url == null || url.equals("")) {
            return;
        }
        final ImageBean imageBean = mImages.get(position);
        ViewGroup.LayoutParams params = holder.ivImage.getLayoutParams();
        // The tile and its decode size are a quarter of the screen width, for example 270px on a
        // 1080px-wide screen.
        params.width = ScreenUtils.getWidth(mContext)/4;
        params.height = ScreenUtils.getWidth(mContext)/4;
        holder.ivImage.setLayoutParams(params);
        GlideApp.with(mContext)
                .load(new File(imageBean.getPath()))
                .override(ScreenUtils.getWidth(mContext)/4,ScreenUtils.getWidth(mContext)/4)
                .placeholder(null)
                .into(holder.ivImage);
        // Clears the badge first because holders are reused. It is set again below only if this
        // path is in mSelectList.
        holder.tvSelect.setSelected(false);
        holder.tvSelect.setText("");
        if(mSelectList!=null&&mSelectList.size()>0){
            for (int i = 0; i <mSelectList.size() ; i++) {
                // Matching is by path, not by object identity. The badge is the 1-based index, so
                // the third selected image shows "3".
                if(mSelectList.get(i).getPath().equals(imageBean.getPath())){
                    holder.tvSelect.setSelected(true);
                    holder.tvSelect.setText(i+1+"");
                }
            }

        }

        // The background follows the bean's own selected flag, while the badge text and selected
        // state follow mSelectList. setSelect changes both together.
        if(imageBean.getSelected()){
            holder.tvSelect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_photo_check));
        }else {
            holder.tvSelect.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_photo_uncheck));
        }

        //如果设置了回调，则设置点击事件
        int p = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new ImageAdapter.MyOnClickListener(position,mImages.get(p)));
        }
    }


    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    /**
     * 切换选中状态
     *
     * @param position
     */
    public void setSelect(int position) {

        ImageBean imageBean = mImages.get(position);
        // At the limit, picking an image that is not already selected shows a toast and changes
        // nothing, but deselecting still works. For example, with mMaxCount 9 and 9 picked, a
        // tenth image is refused.
        if (mSelectList.size() >= mMaxCount && !mSelectList.contains(imageBean)) {
            ToastUtils.showToast(mContext, "已达到选择上限");
        } else {
            //判断选中还是取消选中
            if (imageBean.getSelected() && mSelectList.contains(imageBean)) {
                mSelectList.remove(imageBean);
            } else {
                mSelectList.add(imageBean);
            }
            imageBean.setSelected(!imageBean.getSelected());
            // A full refresh is needed because removing one image renumbers the badge of every
            // image selected after it.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the field itself, so changes made by the caller alter the adapter's selection.
     */
    public List<ImageBean> getSelectList() {
        return mSelectList;
    }

    /**
     * Replaces the list by reference and rebinds. Beans' selected flags are left as they are.
     */
    public void setSelectList(List<ImageBean> selectList) {
        this.mSelectList = selectList;
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if(holder!=null){
            // Cancels any pending Glide load for this tile, so a late result cannot land in a
            // holder that now shows another image.
            GlideApp.with(mContext).clear(holder.ivImage);
        }
        super.onViewRecycled(holder);
    }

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
     * Forwards the bound index and bean to onItemClickListener. It is only created when that
     * listener is set.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ImageBean data;
        public MyOnClickListener(int position, ImageBean data) {
            this.position= position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v,position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, ImageBean data);
    }
    public interface OnSelectListener {
        public void getSelectList(List<ImageBean> selectList);
    }
}
