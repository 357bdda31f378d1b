/*
 * Pages through the images of a note, drawing each one as a square as wide as the screen, with its
 * tags laid over it and a running count. For each image, onBindViewHolder loads the picture with
 * Glide, rebuilds the tag layer from the image's tag list and wires row taps to the optional
 * OnItemClickListener. Tapping a tag whose source type is 2 opens TFProductActivity for the tag's
 * source id through jumpToDetials, and taps on tags of any other type do nothing. The listener
 * must be set before rows bind, since a bind attaches a row click handler only while one is
 * present.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.imageTag.TagImageView;
import com.priretec.goods.module.imageTag.TagInfoBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;
import com.priretec.goods.product.TFProductActivity;

import java.util.List;

public class NoteViewAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ReleaseImageBean> mData;

    public NoteViewAdapter(Context context, List<ReleaseImageBean> tabData) {
        mData = tabData;
        mContext = context;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_images, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 ViewHolder1 = (ViewHolder1) holder;

        // Fixes the image view to a screen-wide square whatever the picture's own shape, which is
        // why each tag below gets the screen width as both its width and height.
        ViewHolder1.imageView.setLayoutParams(new FrameLayout.LayoutParams(MallUtil.screenWidth(mContext), MallUtil.screenWidth(mContext)));
        // The stored size arrives as text, and a value that is not a plain integer makes
        // Integer.parseInt throw NumberFormatException, failing the bind.
        int width = Integer.parseInt(mData.get(position).getMEDIA_WIDTH());
        int height = Integer.parseInt(mData.get(position).getMEDIA_HEIGHT());

        GlideApp.with(mContext)
                .load(mData.get(position).getMEDIA_URL())
                .into(ViewHolder1.imageView);

        // Tags are drawn and made clickable only when the image has at least one. A null list
        // counts as none. A recycled row first drops the tags of the image it showed before.
        ViewHolder1.tagImageView.removeAllViews();
        if (mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST() != null && mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().size() > 0) {
            for (int i = 0; i < mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().size(); i++) {
                // a bean of its own for each tag, as a tap hands the tag's bean to the listener
                TagInfoBean tagBean = new TagInfoBean();
                tagBean.setCanMove(false);
                tagBean.setPicWidth(width);
                tagBean.setPicHeight(height);
                ReleaseTagBean b = mData.get(position).getADDED_SOCIAL_MEDIA_TAG_LIST().get(i);
                tagBean.setName(b.getMESSAGE());
                // Divides the stored tag position by the original image's width and height, so the
                // tag is placed relative to the picture's size rather than to the square view.
                tagBean.setX(b.getPOSITION_X() / width);
                tagBean.setY(b.getPOSITION_Y() / height);
                tagBean.setWidth(MallUtil.screenWidth(mContext));
                tagBean.setHeight(MallUtil.screenWidth(mContext));
                tagBean.setSourceType(b.getSOURCE_TYPE());
                // The source id is kept as text here and parsed back to an int by the tap handler
                // below before the product screen is opened.
                tagBean.setNotesTagId("" + b.getSOURCE_ID());
                ViewHolder1.tagImageView.addTag(tagBean);
            }
            ViewHolder1.tagImageView.setClickTagListener(new TagImageView.ClickTagListener() {

                @Override
                public void click(TagInfoBean bean) {
                    // Only tags of source type 2 lead anywhere, and a tap on any other type is
                    // ignored.
                    if(bean.getSourceType()==2){
                        jumpToDetials(Integer.parseInt(bean.getNotesTagId()));
                    }

                }
            });
        }

        // Shows the one-based place among all images, padded with a space on each side, so the
        // first of five images reads " 1/5 ".
        ViewHolder1.tvCount.setText(" " + (position + 1) + "/" + mData.size() + " ");

        // The handler keeps the bind-time position and item rather than reading them again at tap
        // time.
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
        ImageView imageView;
        TagImageView tagImageView;
        TextView tvCount;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            tagImageView = itemView.findViewById(R.id.tag_content);
            tvCount = itemView.findViewById(R.id.tv_count);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        int position;
        ReleaseImageBean data;

        public MyOnClickListener(int position, ReleaseImageBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position, ReleaseImageBean obj);
    }

    /**
     * Opens TFProductActivity from the adapter's context, passing the id as a String extra under
     * the key "id".
     */
    private void jumpToDetials(int productId) {
        Intent intent = new Intent(mContext, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(productId));
        mContext.startActivity(intent);
    }

}
