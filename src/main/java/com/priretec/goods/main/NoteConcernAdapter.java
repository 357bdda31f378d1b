/*
 * Binds NoteConcernBean notes to RecyclerView cards. Each cover is sized to half the screen width
 * and keeps the cover's aspect ratio, and each card also shows the author's circular avatar, the
 * like count, a liked or unliked stamp, and a play badge for content type 3. Card taps and stamp
 * taps are reported through two optional listener interfaces that the host sets. setUserFollowed
 * changes the follow flag on every note by one author and asks for those rows to be rebound.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ScreenUtils;

import java.util.List;

public class NoteConcernAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener{
        void onItemClick(View view, int position, NoteConcernBean data);
    }

    /**
     * The list is held by reference, so setUserFollowed changes the caller's beans in place.
     */
    private List<NoteConcernBean> mData;
    private Context mContext;

    private OnItemClickListener onItemClickListener;
    private AddFavouriteListener addFavouriteListener;

    public NoteConcernAdapter(Context context, List<NoteConcernBean> data) {
        mData = data;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_concern, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder1(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder1 holder1 = (ViewHolder1) holder;

        // The card width is half the screen minus 5dp. For example, on a 1080px screen at density
        // 3 the margin is 15px and the width is 525px.
        int margin = MallUtil.dp2px(mContext, 5);
        int imageWidth = ScreenUtils.getWidth(mContext) /2 - margin;
        int imageHeight = 0;

        // The height follows the cover ratio using integer math. For example, a 600x800 cover at
        // width 525 gives 525*800/600 = 700. If either dimension is 0 the ratio is skipped.
        if (mData.get(position).getCOVER_WIDTH() != 0 && mData.get(position).getCOVER_HEIGHT() != 0 ){
            imageHeight = imageWidth * mData.get(position).getCOVER_HEIGHT() / mData.get(position).getCOVER_WIDTH();
        }

        // Falls back to a square card when no usable ratio exists, including a ratio that
        // truncates to 0.
        if (imageHeight == 0) {
            imageHeight = imageWidth;
        }

        // The explicit size is set before Glide loads the cover, so the card already has its final
        // height.
        ViewGroup.LayoutParams params = holder1.iv.getLayoutParams();
        params.height = imageHeight;
        params.width = imageWidth;
        holder1.iv.setLayoutParams(params);

        holder1.tv.setText(mData.get(position).getTEXT_CONTENT());
        holder1.tvName.setText(mData.get(position).getWRITTER_NICK_NAME());
        String likeStr = mData.get(position).getTOTAL_LIKED() + "";
        holder1.tvConcernNum.setText(likeStr);

        // 封面
        String coverUrl = MallUtil.qnUrl(mData.get(position).getCOVER_URL(), imageWidth, imageHeight);
        GlideApp.with(mContext)
                .load(coverUrl)
                .placeholder(mContext.getResources().getDrawable(R.drawable.placehold_main))
                .into(holder1.iv);

        // GONE must be set explicitly because recycled holders keep the visibility from their
        // previous note.
        if (mData.get(position).getCONTENT_TYPE() == 3) {
            holder1.imgPlay.setVisibility(View.VISIBLE);
        }
        else {
            holder1.imgPlay.setVisibility(View.GONE);
        }

        // 用户头像
        String iconUrl =  MallUtil.qnUrl(mData.get(position).getWRITTER_PORTRAIT(), margin*4, margin*4);
        GlideApp.with(mContext)
                .load(iconUrl)
                .placeholder(R.drawable.person_icon)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivIcon);

        // 盖章
        if (mData.get(position).getIS_LIKED() == 1) {
            GlideApp.with(mContext).load(R.drawable.concern_check)
                    .override( MallUtil.dp2px(mContext, 20), MallUtil.dp2px(mContext, 20))
                    .into(holder1.ivConcern);
        }
        else {
            GlideApp.with(mContext).load(R.drawable.concern_uncheck)
                    .override( MallUtil.dp2px(mContext, 20), MallUtil.dp2px(mContext, 20))
                    .into(holder1.ivConcern);
        }

        holder1.ivConcern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (addFavouriteListener != null) {
                    // Reports the bound position, the note ID, the fixed type 9 and the author's
                    // user id; the listener is read at click time, so one set after binding still
                    // receives the call.
                    addFavouriteListener.addFavourite(position, mData.get(position).getID(), 9, mData.get(position).getUSER_ID());
                }

            }
        });


        // The card listener is attached only if a listener was already set at bind time, and it
        // captures the bean at the holder's adapter position.
        int pos = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(pos)));
        }
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tv, tvName, tvConcernNum;
        ImageView iv, ivIcon, ivConcern, imgPlay;

        public ViewHolder1(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvConcernNum = itemView.findViewById(R.id.tv_concern_number);
            ivConcern = itemView.findViewById(R.id.iv_concern);
            imgPlay = itemView.findViewById(R.id.img_play);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the position and bean captured at bind time rather than looking them up on click.
     */
    private class MyOnClickListener implements View.OnClickListener{
        int position ;
        NoteConcernBean data;

        public MyOnClickListener(int position, NoteConcernBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // There is no null check here because this listener is only attached when
            // onItemClickListener was non-null.
            onItemClickListener.onItemClick(v,position, data);
        }
    }

    public interface AddFavouriteListener {
        void addFavourite(int position, int id, int type, String uid);
    }

    public void setAddFavouriteListener(AddFavouriteListener addFavouriteListener) {
        this.addFavouriteListener = addFavouriteListener;
    }

    /**
     * Every note whose USER_ID equals id is updated. The payload is ignored because only the
     * two-argument onBindViewHolder is overridden, so each matching row is fully rebound.
     */
    public void setUserFollowed(boolean followed, String id) {

        for (int index = 0; index < mData.size(); index++) {
            if (mData.get(index).getUSER_ID().equals(id)) {
                mData.get(index).setIS_WRITTER_FOLLOWED(followed?1:0);
                notifyItemChanged(index, "IS_WRITTER_FOLLOWED");
            }
        }
    }
}
