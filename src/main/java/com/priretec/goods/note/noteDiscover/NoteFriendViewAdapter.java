/*
 * Feeds a RecyclerView from a shared list of NoteConcernBean notes. Notes with CONTENT_TYPE 3 get
 * a video cell and all others get an image cell. getItemViewType turns the content type into view
 * type 2 or 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder after testing the content type again. Each holder fills header, media, products, text,
 * topic chip, counts, latest comments and bottom bar from its bound bean. It lets a logged-in user
 * post a comment, and a reply with DATA is appended to that bean in place, so later binds show it.
 * Video cells build their player on tap and drop it when they leave the window.
 */
package com.priretec.goods.note.noteDiscover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.CommentBean;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.main.ProductBean;
import com.priretec.goods.module.photoChoose.adapter.FragmentsChooseAdapter;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.note.noteTopic.NoteTopicActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class NoteFriendViewAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Stored as the caller's own list, not a copy; positions index straight into it, and comment
     * posts change its beans in place (LAST_COMMENT list and TOTAL_COMMENT_COUNT).
     */
    private ArrayList<NoteConcernBean> beanArr;

    /**
     * The raw ArrayList is assigned without checks; every element must be a NoteConcernBean or the
     * reads in onBindViewHolder and getItemViewType fail at runtime.
     */
    public NoteFriendViewAdapter(Context context, ArrayList beanArr) {
        this.context = context;
        this.beanArr = beanArr;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType 2 only comes from getItemViewType for CONTENT_TYPE 3; any other value builds
        // the image cell.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.note_friend_video_cell, parent, false);
            return new NoteFriendCellVideoHold(itemView);

        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.note_friend_image_cell, parent, false);
            return new NoteFriendCellImageHold(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        NoteConcernBean tempBean = beanArr.get(position);

        // This test must stay the same as the one in getItemViewType, because the holder was
        // created from that method's result and the cast below throws ClassCastException if they
        // disagree.
        if (tempBean.getCONTENT_TYPE() == 3) {
            NoteFriendCellVideoHold videoHold = (NoteFriendCellVideoHold) holder;
            videoHold.showItem(tempBean);

        } else {
            NoteFriendCellImageHold imageHold = (NoteFriendCellImageHold) holder;
            imageHold.showItem(tempBean);
        }
    }

    @Override
    public int getItemCount() {
        return beanArr.size();
    }

    @Override
    public int getItemViewType(int position) {

        NoteConcernBean tempBean = beanArr.get(position);

        if (tempBean.getCONTENT_TYPE() == 3) {
            // Example: CONTENT_TYPE 3 gives 2 and the video layout; CONTENT_TYPE 1, 2 or anything
            // else gives 1 and the image layout.
            return 2;
        }

        return 1;
    }

    /**
     * When a video cell scrolls off, its inline player is released and removed, so the row shows
     * only its cover again when it comes back or is recycled for another note.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

        if (holder instanceof NoteFriendCellVideoHold) {

            NoteFriendCellVideoHold videoHold = (NoteFriendCellVideoHold) holder;
            videoHold.clearVideo();
        }
    }

    // MARK: - 跳转登录界面
    private void jumpLogin(){

        // Used by both holders whenever an action needs a logged-in user; it only opens the login
        // screen and does not retry the action afterwards.
        Intent loginIntent = new Intent(context, TFLoginActivity.class);
        context.startActivity(loginIntent);
    }

    // MARK: - NoteFriendCellVideoHold
    class NoteFriendCellVideoHold extends RecyclerView.ViewHolder {

        private NoteDetailCellHeaderView headerView;
        private FrameLayout coverWrap;
        private ImageView coverView;
        /**
         * Null until the play button is tapped; non-null means a JzvdStd is currently a child of
         * coverWrap.
         */
        private JzvdStd videoPlayer;

        private NoteDetailCellProductView productWrap;
        private TextView contentView;
        private LinearLayout topicWrap;
        private NoteDetailCellCountView countView;
        private NoteDetailCellCommentView commentView;
        private NoteDetailCellBottomView bottomView;

        /**
         * Set on every showItem; the click handlers and the network reply read this field when
         * they run, not the bean that was bound when they were set up.
         */
        private NoteConcernBean noteBean;

        public NoteFriendCellVideoHold(View itemView) {
            super(itemView);

            headerView = (NoteDetailCellHeaderView) itemView.findViewById(R.id.note_video_cell_header);
            coverWrap = (FrameLayout) itemView.findViewById(R.id.note_friend_video_wrap);
            coverView = (ImageView) itemView.findViewById(R.id.note_friend_video_cover);

            // The play button isn't kept as a field; its listener is set once here and always
            // plays the currently bound noteBean.
            ImageView playView = (ImageView) itemView.findViewById(R.id.note_friend_video_play);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            productWrap = (NoteDetailCellProductView) itemView.findViewById(R.id.note_video_product_view);
            contentView = (TextView) itemView.findViewById(R.id.note_video_content_view);
            topicWrap = (LinearLayout) itemView.findViewById(R.id.note_video_cell_topic_wrap);
            countView = (NoteDetailCellCountView) itemView.findViewById(R.id.note_video_cell_count);
            commentView = (NoteDetailCellCommentView) itemView.findViewById(R.id.note_video_cell_comment);
            bottomView = (NoteDetailCellBottomView) itemView.findViewById(R.id.note_video_cell_bottom_view);
        }

        public void showItem(NoteConcernBean itemBean) {

            noteBean = itemBean;

            String userID = noteBean.getUSER_ID();

            // 关注状态
            int followState = noteBean.getIS_WRITTER_FOLLOWED();

            // USER_ID must be non-null here. A note written by the logged-in user gets follow
            // state 2 in place of the server's IS_WRITTER_FOLLOWED value.
            if (userID.equals(UserInfo.instance().getUserId())) {
                followState = 2;
            }

            headerView.showHeader(noteBean.getWRITTER_PORTRAIT(), noteBean.getWRITTER_NICK_NAME(), followState);

            // 显示视频封面
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverWrap.getLayoutParams();
            // The cover container gets COVER_HEIGHT as its pixel height, and its width is left to
            // the layout. The same stored width and height are passed with the cover URL to
            // MallUtil.qnUrl to build the image address.
            layoutParams.height = noteBean.getCOVER_HEIGHT();
            coverWrap.setLayoutParams(layoutParams);

            String imageUrl = MallUtil.qnUrl(noteBean.getCOVER_URL(), noteBean.getCOVER_WIDTH(), noteBean.getCOVER_HEIGHT());

            // A recycled holder loads into the same ImageView, so Glide replaces the earlier
            // request and shows the placeholder until the new cover arrives.
            GlideApp.with(context)
                    .load(imageUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.placehold_main))
                    .into(coverView);

            // 显示商品
            if ((noteBean.getPRODUCT_LIST() != null) && (noteBean.getPRODUCT_LIST().size() > 0)) {
                productWrap.setVisibility(View.VISIBLE);

                // The video cell shows only the first product, while the image cell passes the
                // whole list.
                ProductBean itemProduct = noteBean.getPRODUCT_LIST().get(0);
                productWrap.showItem(itemProduct);

            } else {
                productWrap.setVisibility(View.GONE);
            }

            // 显示描述
            contentView.setText(noteBean.getTEXT_CONTENT());

            // 显示话题
            topicWrap.removeAllViews();

            // The removeAllViews just above keeps recycled cells from stacking chips. The chip's
            // padding and margins are wd and its height is 3 * wd, for example wd 30 px gives a 90
            // px chip. Unlike the image cell, this chip gets no click listener.
            if (!TextUtils.isEmpty(noteBean.getSOCIAL_TOPIC_NAME())) {

                int wd = MallUtil.dp2px(context, 10.0f);
                int ht = 3 * wd;

                TextView topicView = new TextView(context);
                topicView.setTextSize(14.0f);
                topicView.setTextColor(context.getResources().getColor(R.color.banner_red));
                topicView.setGravity(Gravity.CENTER);
                topicView.setPadding(wd, 0, wd, 0);
                topicView.setBackground(context.getResources().getDrawable(R.drawable.corner_line_bg_30));
                LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ht);
                topicParams.setMargins(wd, wd, 0, 0);
                topicWrap.addView(topicView, topicParams);

                String topicName = "# " + noteBean.getSOCIAL_TOPIC_NAME();
                topicView.setText(topicName);
            }

            // 显示计数
            countView.showNoteCount(noteBean);

            // 显示评论
            if ((noteBean.getLAST_COMMENT() != null) && (noteBean.getLAST_COMMENT().size() > 0)) {
                // Shown only when LAST_COMMENT holds at least one entry, and the total count is
                // passed separately from the list.
                commentView.setVisibility(View.VISIBLE);

                commentView.showComment(noteBean.getLAST_COMMENT(), noteBean.getTOTAL_COMMENT_COUNT());

            } else {
                commentView.setVisibility(View.GONE);
            }

            // 显示底部
            bottomView.showView(UserInfo.instance().getPortrait(), noteBean.getCREATE_DATE());

            // 弹出添加评论
            bottomView.setOnClickListener(new View.OnClickListener() {
                // Re-set on each bind, so a tap always posts against the bean currently held in
                // noteBean.
                @Override
                public void onClick(View v) {
                    tapAddComment();
                }
            });
        }

        // 点击底部添加评论
        private void tapAddComment() {

            // Logged-out users go to login and no dialog opens. The dialog gets a null bean and
            // index 0, and the listener uses only the comment text. Login is checked again in the
            // listener because the session can change while the sheet is open.
            if (!UserInfo.instance().isLogin()) {

                jumpLogin();
                return;
            }

            BottomSheetDialogUtils.showCommentDialog(context, null, 0, new BottomSheetDialogUtils.OnCommentReplayListener<NoteConcernBean>() {

                @Override
                public void onCommentReplayListener(NoteConcernBean itemBean, int index, String comment) {

                    if (UserInfo.instance().isLogin()) {
                        addComment(comment);

                    } else {
                        Intent intent = new Intent(context, TFLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // 添加评论
        private void addComment(String comment) {

            // Checks login again because this method can be reached from the dialog callback. The
            // loading dialog opens before the request and is closed only in addResponse, which
            // both callbacks call.
            if (!UserInfo.instance().isLogin()) {

                jumpLogin();
                return;
            }

            try{
                LoadingDialog.make(context).show();

                JSONObject jsBody = new JSONObject();
                jsBody.put("FROM_USER_ID", UserInfo.instance().getUserId());
                jsBody.put("TO_USER_ID", noteBean.getUSER_ID());
                jsBody.put("SOURCE_ID", noteBean.getID());
                // SOURCE_TYPE 2 and CHAT_TYPE 1 are fixed values sent with every comment from this
                // adapter; the rest of the body pairs the current user (FROM_*) with the note's
                // author (TO_*).
                jsBody.put("SOURCE_TYPE", 2);
                jsBody.put("CHAT_TYPE", 1);
                jsBody.put("TEXT_CONTENT", comment);
                jsBody.put("FROM_NICK_NAME", UserInfo.instance().getNickName());
                jsBody.put("FROM_PORTRAIT", UserInfo.instance().getPortrait());
                jsBody.put("TO_NICK_NAME", noteBean.getWRITTER_NICK_NAME());
                jsBody.put("TO_PORTRAIT", noteBean.getWRITTER_PORTRAIT());

                // Asynchronous POST of the JSON body to SocialChatAdd. A failure passes an empty
                // string, so new JSONObject("") in addResponse throws and that path ends in the
                // busy toast.
                HttpClient.getInstance(context).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN, jsBody, new HttpClient.ReqCallBack() {

                    @Override
                    public void onReqSuccess(String result) {

                        addResponse(result);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {

                        addResponse("");
                    }
                });

            }catch (Exception e) {
            }
        }

        /**
         * The dialog is cancelled first so it closes on every outcome. optInt yields 0 when CODE
         * is absent, and any CODE other than CODE_SUCCESS shows a toast and changes nothing. A
         * success without a DATA object changes nothing and shows no toast.
         */
        private void addResponse(String response) {

            LoadingDialog.cancel();

            try{
                JSONObject dataObj = new JSONObject(response);
                int retCode = dataObj.optInt("CODE");

                if (retCode != ResponseCodeUtils.CODE_SUCCESS) {

                    Toast.makeText(context, "服务繁忙", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jsData = dataObj.optJSONObject("DATA");

                if (jsData != null) {

                    // DATA is parsed with fastjson into a CommentBean, then added to the end of
                    // the bean's LAST_COMMENT list.
                    CommentBean addComment = JSON.parseObject(String.valueOf(jsData), CommentBean.class);

                    // A missing list is replaced by a new one stored on the bean, so the appended
                    // comment is still there on later binds.
                    if (noteBean.getLAST_COMMENT() == null) {
                        ArrayList<CommentBean> nilComment = new ArrayList<>();
                        noteBean.setLAST_COMMENT(nilComment);
                    }

                    noteBean.getLAST_COMMENT().add(addComment);
                    // The count is raised by one locally without asking the server again, for
                    // example a total of 4 becomes 5. The comment view is forced visible because a
                    // note with no earlier comments had it hidden.
                    int addCount = noteBean.getTOTAL_COMMENT_COUNT() + 1;
                    noteBean.setTOTAL_COMMENT_COUNT(addCount);

                    commentView.setVisibility(View.VISIBLE);
                    commentView.showComment(noteBean.getLAST_COMMENT(), addCount);
                }

            }catch (Exception e) {
                Toast.makeText(context, "服务繁忙", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
        }

        // MARK: - 视频播放 -
        private void playVideo() {

            // An earlier player is released first so this holder never holds more than one. The
            // new one fills coverWrap and, being added last, is drawn over the cover image.
            if (videoPlayer != null) {
                clearVideo();
            }

            videoPlayer = new JzvdStd(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverWrap.addView(videoPlayer, params);

            // 数据
            String videoURL = noteBean.getSOCIAL_MEDIA_LIST().get(0).getMEDIA_URL();

            // The URL comes from the first SOCIAL_MEDIA_LIST entry, so that list must be
            // non-empty. If UTF-8 decoding fails, the error is printed and the undecoded URL is
            // used.
            try {
                videoURL = URLDecoder.decode(videoURL, "UTF-8");

            } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                e.printStackTrace();
            }

            // Set up with an empty title and 0, then started at once, so one tap both builds and
            // plays the video.
            videoPlayer.setUp(videoURL, "", 0);
            videoPlayer.startVideo();
        }

        /**
         * Jzvd.releaseAllVideos is a static call, so it is not limited to this holder's player.
         * Nulling the field afterwards lets the next playVideo build a fresh player and makes
         * repeated calls do nothing.
         */
        public void clearVideo(){

            if (videoPlayer != null){

                Jzvd.releaseAllVideos();
                coverWrap.removeView(videoPlayer);
                videoPlayer = null;
            }
        }
    }

    // MARK: - NoteFriendCellImageHold
    class NoteFriendCellImageHold extends RecyclerView.ViewHolder {

        private NoteDetailCellHeaderView headerView;
        private NoteDetailCellImagePager viewPager;
        private NoteDetailCellProductRecycleView productView;
        private TextView contentView;
        private LinearLayout topicWrap;
        private NoteDetailCellCountView countView;
        private NoteDetailCellCommentView commentView;
        private NoteDetailCellBottomView bottomView;

        private NoteConcernBean noteBean;
        private FragmentsChooseAdapter imageAdapter;

        public NoteFriendCellImageHold(View itemView) {
            super(itemView);

            headerView = (NoteDetailCellHeaderView) itemView.findViewById(R.id.note_friend_cell_header);
            viewPager = (NoteDetailCellImagePager) itemView.findViewById(R.id.note_friend_cell_view_pager);
            productView = (NoteDetailCellProductRecycleView) itemView.findViewById(R.id.note_detail_cell_product_view);
            contentView = (TextView) itemView.findViewById(R.id.note_friend_content_view);
            topicWrap = (LinearLayout) itemView.findViewById(R.id.note_friend_cell_topic_wrap);
            countView = (NoteDetailCellCountView) itemView.findViewById(R.id.note_friend_cell_count);
            commentView = (NoteDetailCellCommentView) itemView.findViewById(R.id.note_friend_cell_comment);
            bottomView = (NoteDetailCellBottomView) itemView.findViewById(R.id.note_friend_cell_bottom_view);
        }

        public void showItem(NoteConcernBean itemBean) {

            noteBean = itemBean;

            String userID = noteBean.getUSER_ID();

            // 关注状态
            int followState = noteBean.getIS_WRITTER_FOLLOWED();

            if (userID.equals(UserInfo.instance().getUserId())) {
                followState = 2;
            }

            headerView.showHeader(noteBean.getWRITTER_PORTRAIT(), noteBean.getWRITTER_NICK_NAME(), followState);

            // 显示图片
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            // The pager is forced to the screen width and to COVER_HEIGHT pixels high before its
            // images are set.
            layoutParams.width = MallUtil.screenWidth(context);
            layoutParams.height = noteBean.getCOVER_HEIGHT();
            viewPager.setLayoutParams(layoutParams);

            // The cast needs SOCIAL_MEDIA_LIST to actually be an ArrayList of ReleaseImageBean;
            // another List type would throw ClassCastException.
            viewPager.showView((ArrayList<ReleaseImageBean>) noteBean.getSOCIAL_MEDIA_LIST());

            // 显示商品
            if ((noteBean.getPRODUCT_LIST() != null) && (noteBean.getPRODUCT_LIST().size() > 0)) {
                productView.setVisibility(View.VISIBLE);

                // Copies every product into a new list, so the product view gets its own list, not
                // the bean's.
                ArrayList<ProductBean> curList = new ArrayList<>();

                for (int i=0; i< noteBean.getPRODUCT_LIST().size();i++) {

                    ProductBean tempBean = noteBean.getPRODUCT_LIST().get(i);
                    curList.add(tempBean);
                }

                productView.showProducts(curList);

            } else {
                productView.setVisibility(View.GONE);
            }

            // 显示描述
            contentView.setText(noteBean.getTEXT_CONTENT());

            // 显示话题
            topicWrap.removeAllViews();

            if (!TextUtils.isEmpty(noteBean.getSOCIAL_TOPIC_NAME())) {

                int wd = MallUtil.dp2px(context, 10.0f);
                int ht = 3 * wd;

                TextView topicView = new TextView(context);
                topicView.setTextSize(14.0f);
                topicView.setTextColor(context.getResources().getColor(R.color.banner_red));
                topicView.setGravity(Gravity.CENTER);
                topicView.setPadding(wd, 0, wd, 0);
                topicView.setBackground(context.getResources().getDrawable(R.drawable.corner_line_bg_30));
                LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ht);
                topicParams.setMargins(wd, wd, 0, 0);
                topicWrap.addView(topicView, topicParams);

                String topicName = "# " + noteBean.getSOCIAL_TOPIC_NAME();
                topicView.setText(topicName);

                // 话题详情
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the topic screen with SOCIAL_TOPIC_ID under the "topic" extra. The
                        // cast needs the adapter's context to be an Activity for the slide
                        // transition.
                        Intent topicIntent = new Intent(context, NoteTopicActivity.class);
                        topicIntent.putExtra("topic", noteBean.getSOCIAL_TOPIC_ID());
                        context.startActivity(topicIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                    }
                });
            }

            // 显示计数
            countView.showNoteCount(noteBean);

            // 显示评论
            if ((noteBean.getLAST_COMMENT() != null) && (noteBean.getLAST_COMMENT().size() > 0)) {
                commentView.setVisibility(View.VISIBLE);

                commentView.showComment(noteBean.getLAST_COMMENT(), noteBean.getTOTAL_COMMENT_COUNT());

            } else {
                commentView.setVisibility(View.GONE);
            }

            // 显示底部
            bottomView.showView(UserInfo.instance().getPortrait(), noteBean.getCREATE_DATE());

            // 弹出添加评论
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapAddComment();
                }
            });
        }

        // 点击底部添加评论
        private void tapAddComment() {

            // Same flow as the video cell: logged-out users go to login, and only the comment text
            // from the sheet is used.
            if (!UserInfo.instance().isLogin()) {

                jumpLogin();
                return;
            }

            BottomSheetDialogUtils.showCommentDialog(context, null, 0, new BottomSheetDialogUtils.OnCommentReplayListener<NoteConcernBean>() {

                @Override
                public void onCommentReplayListener(NoteConcernBean itemBean, int index, String comment) {

                    if (UserInfo.instance().isLogin()) {
                        addComment(comment);

                    } else {
                        Intent intent = new Intent(context, TFLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // 添加评论
        private void addComment(String comment) {

            // Builds the same body as the video cell and shows the loading dialog, which
            // addResponse closes on success and on failure.
            if (!UserInfo.instance().isLogin()) {

                jumpLogin();
                return;
            }

            try{
                LoadingDialog.make(context).show();

                JSONObject jsBody = new JSONObject();
                jsBody.put("FROM_USER_ID", UserInfo.instance().getUserId());
                jsBody.put("TO_USER_ID", noteBean.getUSER_ID());
                jsBody.put("SOURCE_ID", noteBean.getID());
                jsBody.put("SOURCE_TYPE", 2);
                jsBody.put("CHAT_TYPE", 1);
                jsBody.put("TEXT_CONTENT", comment);
                jsBody.put("FROM_NICK_NAME", UserInfo.instance().getNickName());
                jsBody.put("FROM_PORTRAIT", UserInfo.instance().getPortrait());
                jsBody.put("TO_NICK_NAME", noteBean.getWRITTER_NICK_NAME());
                jsBody.put("TO_PORTRAIT", noteBean.getWRITTER_PORTRAIT());

                HttpClient.getInstance(context).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN, jsBody, new HttpClient.ReqCallBack() {

                    @Override
                    public void onReqSuccess(String result) {

                        addResponse(result);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {

                        addResponse("");
                    }
                });

            }catch (Exception e) {
            }
        }

        /**
         * Same handling as the video cell: any non-success code or parse error shows the busy
         * toast, and a DATA object is appended to the bean with the total raised by one.
         */
        private void addResponse(String response) {

            LoadingDialog.cancel();

            try{
                JSONObject dataObj = new JSONObject(response);
                int retCode = dataObj.optInt("CODE");

                if (retCode != ResponseCodeUtils.CODE_SUCCESS) {

                    Toast.makeText(context, "服务繁忙", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jsData = dataObj.optJSONObject("DATA");

                if (jsData != null) {

                    CommentBean addComment = JSON.parseObject(String.valueOf(jsData), CommentBean.class);

                    if (noteBean.getLAST_COMMENT() == null) {
                        ArrayList<CommentBean> nilComment = new ArrayList<>();
                        noteBean.setLAST_COMMENT(nilComment);
                    }

                    noteBean.getLAST_COMMENT().add(addComment);
                    int addCount = noteBean.getTOTAL_COMMENT_COUNT() + 1;
                    noteBean.setTOTAL_COMMENT_COUNT(addCount);

                    commentView.setVisibility(View.VISIBLE);
                    commentView.showComment(noteBean.getLAST_COMMENT(), addCount);
                }

            }catch (Exception e) {
                Toast.makeText(context, "服务繁忙", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
        }
    }
}
