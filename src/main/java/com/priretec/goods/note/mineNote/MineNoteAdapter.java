/*
 * RecyclerView adapter for note cards whose image is sized to half the screen width, keeping the
 * cover's aspect ratio. Binding fills the cover, text, author name and portrait, like count and
 * like icon. Tapping a card opens either the video player or the note details. Tapping the like
 * icon posts FavoriteModify; on success it flips the bean's like flag and count, then redraws the
 * holder only if it still shows that row. mData is the caller's list held by reference, so the
 * caller and setUserFollowed change the same objects.
 */
package com.priretec.goods.note.mineNote;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.NoteDetialsActivity;
import com.priretec.goods.module.photoChoose.videoplay.VideoPlayActivity;

import java.util.List;

import org.json.JSONObject;

public class MineNoteAdapter extends RecyclerView.Adapter{

    private List<NoteConcernBean> mData;
    private Context mContext;

    public MineNoteAdapter(Context mContext, List<NoteConcernBean> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_concern, parent, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1= (ViewHolder1) holder;

        // Example: on a 1080 px screen at density 3, vSblank = 15 and sc = 540 - 15 = 525 px.
        int vSblank=MallUtil.dp2px(mContext, 5);
        int sc=ScreenUtils.getWidth(mContext)/2 - vSblank;

        int h = 0;
        // This scales the cover height to width sc, multiplying before dividing so integer math
        // keeps its precision. The zero checks also prevent division by zero. Example: a cover of
        // 800x1200 with sc 525 gives 1200*525/800 = 787.
        if(mData.get(position).getCOVER_WIDTH()!=0 && mData.get(position).getCOVER_HEIGHT()!=0){
            h=mData.get(position).getCOVER_HEIGHT()*sc/mData.get(position).getCOVER_WIDTH();
        }
        // A square card is used when the sizes are missing or the ratio rounds down to 0. For
        // example, a height of 1, a width of 1000 and sc 525 give 0.
        if(h==0){
            h=sc;
        }
        ViewGroup.LayoutParams params=holder1.iv.getLayoutParams();
        params.height=h;
        params.width=sc;
        holder1.iv.setLayoutParams(params);

        holder1.tv.setText(mData.get(position).getTEXT_CONTENT());

        holder1.tvName.setText(mData.get(position).getWRITTER_NICK_NAME());

        String likedNum=""+mData.get(position).getTOTAL_LIKED();
        holder1.tvConcernNum.setText(likedNum);

        String imgUrl=MallUtil.qnUrl(mData.get(position).getCOVER_URL(),sc,h);
        GlideApp.with(mContext).load(imgUrl)
                .placeholder(mContext.getResources().getDrawable(R.drawable.placehold_main))

                .into(holder1.iv);

        // This is the same content-type value that clickItem uses to choose the video player, so
        // the play overlay matches where a tap leads.
        if(mData.get(position).getCONTENT_TYPE()==3){
            holder1.imgPlay.setVisibility(View.VISIBLE);
        } else {
            holder1.imgPlay.setVisibility(View.GONE);
        }

        String iconUrl=mData.get(position).getWRITTER_PORTRAIT();
        // The portrait is requested at 4 × 5 dp, which is 20 dp (60 px at density 3).
        int isize=vSblank*4;
        String iconNurl=MallUtil.qnUrl(iconUrl,isize,isize);
        GlideApp.with(mContext).load(iconNurl)
                .placeholder(R.drawable.person_icon)

                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivIcon);
        if(mData.get(position).getIS_LIKED()==1){
            GlideApp.with(mContext).load(R.drawable.concern_check).override(MallUtil.dp2px(mContext,20),MallUtil.dp2px(mContext,20)).into(holder1.ivConcern);
        } else {
            GlideApp.with(mContext).load(R.drawable.concern_uncheck).override(MallUtil.dp2px(mContext,20),MallUtil.dp2px(mContext,20)).into(holder1.ivConcern);
        }

        // The tag records which row this holder currently shows. clickConcern reads it at tap
        // time, and the request callback reads it again to detect whether the holder was recycled.
        holder1.ivConcern.setTag(position);

        holder.itemView.setTag(position);
        // The position is read from the tag at click time rather than captured here, so the
        // listener that is replaced on each bind always follows the latest binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                clickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The like-icon listener is attached once, when the holder is created, and resolves its row
     * through the icon's tag instead of a captured position.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder{
        TextView tv,tvName,tvConcernNum;
        ImageView iv,ivIcon,ivConcern,imgPlay;
        public ViewHolder1(View inflate) {
            super(inflate);
            tv=inflate.findViewById(R.id.tv);
            iv=inflate.findViewById(R.id.iv);
            ivIcon=inflate.findViewById(R.id.iv_icon);
            tvName=inflate.findViewById(R.id.tv_name);
            tvConcernNum=inflate.findViewById(R.id.tv_concern_number);
            ivConcern=inflate.findViewById(R.id.iv_concern);
            imgPlay = inflate.findViewById(R.id.img_play);

            ivConcern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickConcern();
                }
            });

        }
        private void clickConcern()
        {
            int position = (Integer) ivConcern.getTag();
            addFavorite(position);
        }
        private void addFavorite(int position)
        {
            // A user who is not logged in is sent to the login screen, and no request is made.
            if(!UserInfo.instance().isLogin()){
                Intent it = new Intent(mContext, TFLoginActivity.class);
                mContext.startActivity(it);
                return;
            }
            // The bean is captured at tap time, so the callback updates that object even if this
            // holder has since been rebound to another row.
            NoteConcernBean bean=mData.get(position);
            try {
                JSONObject post=new JSONObject();
                post.put("USER_ID",UserInfo.instance().getUserId());
                post.put("SOURCE_ID",bean.getID());

                post.put("SOURCE_TYPE",9);
                post.put("FOLLOWED_USER_ID",bean.getUSER_ID());
                Log.e("addF param",post.toString());

                HttpClient mHttpClient=HttpClient.getInstance(mContext);
                mHttpClient.requestAsyn("FavoriteModify", HttpClient.TYPE_POST_JOSN, post, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String s) {
                        Log.e("FavoriteModify s",s);

                        com.alibaba.fastjson.JSONObject jsonObject= JSON.parseObject(s);
                        String ss=jsonObject.getString("CODE");
                        // State changes only when CODE equals the success code. Any other code
                        // leaves the bean and the views as they were.
                        if(ss.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){

                            int tagN = (Integer) ivConcern.getTag();

                            // The count starts from the bean read at tap time, and the flag is
                            // flipped on that same bean.
                            int likenum=bean.getTOTAL_LIKED();

                            // Unliked (0) becomes 1 with count + 1. Any other flag value becomes 0
                            // with count − 1, floored at 0. For example, a stale count of 0 while
                            // liked stays at 0.
                            if(bean.getIS_LIKED()==0){
                                bean.setIS_LIKED(1);
                                int likenumAdd=likenum+1;
                                bean.setTOTAL_LIKED(likenumAdd);
                            } else {
                                bean.setIS_LIKED(0);
                                int likenumAdd=likenum-1;
                                if(likenumAdd<0){
                                    likenumAdd=0;
                                }
                                bean.setTOTAL_LIKED(likenumAdd);
                            }

                            // If the holder now shows another row, only the bean changes. No
                            // notify call is made, so the new values appear the next time that row
                            // is bound.
                            if(tagN==position){
                            String likesNum=""+bean.getTOTAL_LIKED();
                            tvConcernNum.setText(likesNum);

                            if(bean.getIS_LIKED()==1){
                                GlideApp.with(mContext).load(R.drawable.concern_check).override(MallUtil.dp2px(mContext,20),MallUtil.dp2px(mContext,20)).into(ivConcern);
                            } else {
                                GlideApp.with(mContext).load(R.drawable.concern_uncheck).override(MallUtil.dp2px(mContext,20),MallUtil.dp2px(mContext,20)).into(ivConcern);
                            }
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String s) {
                        Log.e("FavoriteModify e",s);
                    }
                });

            } catch (Exception ex){

            }
        }
    }

    /**
     * Content type 3 opens the video player with the note ID; every other type opens the note
     * details screen.
     */
    private void clickItem(int pos) {
        NoteConcernBean bean = mData.get(pos);
        if(bean.getCONTENT_TYPE() == 3) {
            VideoPlayActivity.start(mContext, bean.getID(), 1);
        } else {
            NoteDetialsActivity.start(mContext, bean.getID());
        }
    }

    /**
     * Every note whose writer USER_ID equals uid gets the flag set, so several rows by the same
     * writer all update. The payload is not read, because only the two-argument onBindViewHolder
     * is overridden, so each matching row is rebound in full.
     */
    public void setUserFollowed(boolean isFollowed, String uid)
    {
        for(int i = 0; i < mData.size(); i++)
        {
            if(mData.get(i).getUSER_ID().equals(uid)) {
                mData.get(i).setIS_WRITTER_FOLLOWED(isFollowed ? 1 : 0);
                notifyItemChanged(i, "IS_WRITTER_FOLLOWED");
            }
        }
    }
}
