/*
 * Binds a list of notes to rows of one layout. Each row shows the writer, like, collect and follow
 * state with counts, a pager of linked products, either an image pager or a video player, and the
 * latest comment. A row is drawn either by a full bind or by a partial bind keyed on a string
 * payload. setUserFollowed edits the shared beans and then posts the "IS_WRITTER_FOLLOWED"
 * payload, which redraws only the follow button. Button taps go to listeners installed through the
 * setters, passing the row position, the note ID, an action code and the writer ID. Product taps
 * open the product page through jumpToDetials.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.Utils.note.NoteProductAdapter;
import com.priretec.goods.Utils.note.NotePruductView;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.CommentMainActivity;
import com.priretec.goods.module.photoChoose.NoEditImageTagFragment;
import com.priretec.goods.module.photoChoose.adapter.FragmentsChooseAdapter;
import com.priretec.goods.module.photoChoose.adapter.NoteViewAdapter;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.product.TFProductActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记详情列表的adapter
 */
public class NoteDetialsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, stored without a copy; getItemCount and both bind paths index into
     * it by position, so the caller must notify after changing it.
     */
    private List<NoteConcernBean> mData;
    private Context mContext;
    /**
     * Typed with NoteConcernAdapter's click interface, not the OnItemClickListener nested in this
     * class.
     */
    private NoteConcernAdapter.OnItemClickListener onItemClickListener;
    private AddFavouriteListener addFavouriteListener;
    private AddCommentListener addCommentListener;

    private PersonalDetailListener personalDetailListener;
    FragmentsChooseAdapter mFragmentPagerAdapter;
    /**
     * Supplies the support FragmentManager that hosts the image page fragments built in the full
     * bind.
     */
    private AppCompatActivity activity;
    private  NoteViewAdapter noteViewAdapter;


    /**
     * All listeners stay null until their setters run; each button click checks for null, so taps
     * before a listener is set do nothing.
     */
    public NoteDetialsAdapter(Context context, List<NoteConcernBean> datas,AppCompatActivity activity) {
        this.mData = datas;
        this.mContext = context;
        this.activity =activity;
    }

    public void setOnItemClickListener(NoteConcernAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAddFavouriteListener(AddFavouriteListener addFavouriteListener) {
        this.addFavouriteListener = addFavouriteListener;
    }

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    public void setPersonalDetailListener(PersonalDetailListener listener) {
        this.personalDetailListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored and every row is a ViewHolder1 over
        // item_note_detials.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_detials, parent, false);
        return new ViewHolder1(view);
    }

    // 根据payload局部刷新
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {

        // An empty payload list means a full redraw, delegated to the two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only payloads.get(0) is examined; a payload matching none of the four strings leaves
            // the row unchanged.
            ViewHolder1 holder2 = (ViewHolder1) holder;
            NoteConcernBean dataBean = mData.get(position);
            // The caller must update IS_LIKED and TOTAL_LIKED on the bean before posting this
            // payload, since the icon and count are read back from it.
            if (payloads.get(0).equals("ADD_ZAN_NOTE")) {
                if (dataBean.getIS_LIKED() == 1) {
                    GlideApp.with(mContext)
                            .load(R.drawable.concern_check)
                            .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                            .into(holder2.ivLike);
                } else {
                    GlideApp.with(mContext)
                            .load(R.drawable.concern_uncheck)
                            .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                            .into(holder2.ivLike);
                }
                holder2.tvLikeNumber.setText(dataBean.getTOTAL_LIKED() + "");
            }
            else if (payloads.get(0).equals("ADD_LAST_COMMENT")) {
                // In the empty case only the comment strip is hidden; the comment count text is
                // refreshed just in the non-empty branch.
                if (dataBean.getLAST_COMMENT()!=null && dataBean.getLAST_COMMENT().size()>0){
                    holder2.llComment.setVisibility(View.VISIBLE);
                    holder2.tvLastComment.setText(dataBean.getLAST_COMMENT().get(0).getCREATE_USER() + ": " + dataBean.getLAST_COMMENT().get(0).getTEXT_CONTENT());
                    holder2.llComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same fixed arguments (0, 2, 0, false) are passed at every
                            // CommentMainActivity.start call here; only the note ID and bean vary.
                            CommentMainActivity.start(mContext,dataBean.getID(),0,2,0,false,dataBean);
                        }
                    });
                    holder2.tvCommentNumber.setText(dataBean.getTOTAL_COMMENT_COUNT() + "");
                }else {
                    holder2.llComment.setVisibility(View.GONE);
                }

            }else if (payloads.get(0).equals("ADD_FOLLOW_NOTE")) {
                if (dataBean.getIS_FOLLOWED() == 1) {
                    GlideApp.with(mContext)
                            .load(R.drawable.note_folled)
                            .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                            .into(holder2.ivCollect);
                } else {
                    GlideApp.with(mContext)
                            .load(R.drawable.note_collect)
                            .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                            .into(holder2.ivCollect);
                }
                holder2.tvCollectNumber.setText(dataBean.getTOTAL_FOLLOWED() + "");
            }
            else if (payloads.get(0).equals("IS_WRITTER_FOLLOWED")) {
                // The writer ID is turned into a string before comparing, so a note by the
                // signed-in user never shows a follow button.
                if (String.valueOf(dataBean.getUSER_ID()).equals(UserInfo.instance().getUserId())) {
                    holder2.tvConcern.setVisibility(View.GONE);
                }else {
                    holder2.tvConcern.setVisibility(View.VISIBLE);
                    if (dataBean.getIS_WRITTER_FOLLOWED() == 1) {
                        holder2.tvConcern.setText("已关注");
                    } else {
                        holder2.tvConcern.setText("关注");
                    }
                    holder2.tvConcern.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (addFavouriteListener!=null)
                                addFavouriteListener.addFavourite(position,dataBean.getID(), 8, dataBean.getUSER_ID());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // Handlers below capture this bean and position, so a later tap reports the row as it was
        // at this bind.
        final NoteConcernBean dataBean = mData.get(position);

        holder1.tvName.setText(dataBean.getWRITTER_NICK_NAME());
        // The writer portrait is forced to 35dp and circle-cropped, with person_icon shown until
        // it loads or when the URL is null.
        GlideApp.with(mContext)
                .load(dataBean.getWRITTER_PORTRAIT())
                .placeholder(R.drawable.person_icon)
                .override(MallUtil.dp2px(mContext, 35), MallUtil.dp2px(mContext, 35))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivIcon);

        // The signed-in user's own portrait, identical on every row, drawn at 27dp.
        GlideApp.with(mContext)
                .load(UserInfo.instance().getPortrait())
                .placeholder(R.drawable.person_icon)
                .override(MallUtil.dp2px(mContext, 27), MallUtil.dp2px(mContext, 27))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder1.ivMineIcon);

        // IS_LIKED equal to 1 selects the checked icon; any other value, such as 0, selects the
        // unchecked one.
        if (dataBean.getIS_LIKED() == 1) {
            GlideApp.with(mContext)
                    .load(R.drawable.concern_check)
                    .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                    .into(holder1.ivLike);
        } else {
            GlideApp.with(mContext)
                    .load(R.drawable.concern_uncheck)
                    .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                    .into(holder1.ivLike);
        }

        holder1.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFavouriteListener != null) {
                    // Action code 9 marks the like button; the listener decides what each code
                    // does.
                    addFavouriteListener.addFavourite(position, dataBean.getID(), 9, dataBean.getUSER_ID());
                }
            }
        });

        holder1.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalDetailListener != null) {
                    // Tapping the writer portrait hands the whole bean to the listener rather than
                    // just the IDs.
                    personalDetailListener.addPersonalDetailListener(position, dataBean);
                }
            }
        });

        if (dataBean.getIS_FOLLOWED() == 1) {
            GlideApp.with(mContext)
                    .load(R.drawable.note_folled)
                    .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                    .into(holder1.ivCollect);
        } else {
            GlideApp.with(mContext)
                    .load(R.drawable.note_collect)
                    .override(MallUtil.dp2px(mContext, 24), MallUtil.dp2px(mContext, 24))
                    .into(holder1.ivCollect);
        }

        holder1.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFavouriteListener != null) {
                    // Action code 5 marks the collect button.
                    addFavouriteListener.addFavourite(position, dataBean.getID(), 5, dataBean.getUSER_ID());
                }
            }
        });

        // Same own-note check as the payload path, kept identical so both draw the button the same
        // way.
        if (String.valueOf(dataBean.getUSER_ID()).equals(UserInfo.instance().getUserId())) {
            holder1.tvConcern.setVisibility(View.GONE);
        }else {
            holder1.tvConcern.setVisibility(View.VISIBLE);
            if (dataBean.getIS_WRITTER_FOLLOWED() == 1) {
                holder1.tvConcern.setText("已关注");
            } else {
                holder1.tvConcern.setText("关注");
            }
            holder1.tvConcern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addFavouriteListener!=null){
                        addFavouriteListener.addFavourite(position,dataBean.getID(), 8, dataBean.getUSER_ID());
                    }
                }
            });
        }


        // Products are shown only when the list is non-null and non-empty; otherwise the whole
        // product block is hidden.
        if (dataBean.getPRODUCT_LIST() != null && dataBean.getPRODUCT_LIST().size()>0) {
            ProductBean productBean = dataBean.getPRODUCT_LIST().get(0);
            holder1.rlProduct.setVisibility(View.VISIBLE);
            List<NotePruductView> views = new ArrayList<>();
            for (int i = 0; i < dataBean.getPRODUCT_LIST().size(); i++) {
                // One view per product, in list order; its buy callback forwards the product ID to
                // jumpToDetials.
                NotePruductView view = new NotePruductView(mContext,
                        dataBean.getPRODUCT_LIST().get(i),
                        new NotePruductView.OnItemBuyListener() {
                            @Override
                            public void onItemBuyListener(int productId) {
                                jumpToDetials(productId);
                            }
                        });
                views.add(view);

            }
            // A fresh adapter is set on each bind, replacing the pages of whatever note the
            // recycled row held before.
            NoteProductAdapter adapter = new NoteProductAdapter(views);
            holder1.viewPager.setAdapter(adapter);

        } else {
            holder1.rlProduct.setVisibility(View.GONE);
        }

        holder1.tvDesc.setText(dataBean.getTEXT_CONTENT());
        // Null and empty topics both hide the label; a topic "abc" is shown as " #abc".
        if (dataBean.getSOCIAL_TOPIC_NAME() != null && !dataBean.getSOCIAL_TOPIC_NAME().equals("")) {
            holder1.tvTopic.setVisibility(View.VISIBLE);
            holder1.tvTopic.setText(" #" + dataBean.getSOCIAL_TOPIC_NAME());
        } else {
            holder1.tvTopic.setVisibility(View.GONE);
        }
        // Counts are turned into text by string concatenation, so 0 shows as "0".
        holder1.tvLikeNumber.setText(dataBean.getTOTAL_LIKED() + "");
        holder1.tvShareNumber.setText(dataBean.getTOTAL_SHARED() + "");
        holder1.tvCollectNumber.setText(dataBean.getTOTAL_FOLLOWED() + "");
        holder1.tvCommentNumber.setText(dataBean.getTOTAL_COMMENT_COUNT() + "");

        // Filled only in the image branch; the video branch leaves it empty.
        List<ReleaseImageBean> mediaList = new ArrayList<>();
        // CONTENT_TYPE为3时是视频
        if (dataBean.getCONTENT_TYPE() == 3) {
            holder1.imageViewPager.setVisibility(View.GONE);
            holder1.jzvdStd.setVisibility(View.VISIBLE);
            // The player is sized as a square whose sides equal the screen width, matching the
            // image pager below.
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                    ScreenUtils.getWidth(mContext),
                    ScreenUtils.getWidth(mContext));
            holder1.jzvdStd.setLayoutParams(param2);
            holder1.jzvdStd.replayTextView.setText("重播");
            // The fullscreen button is hidden and the thumbnail forced visible before the cover
            // image is loaded into it.
            holder1.jzvdStd.fullscreenButton.setVisibility(View.GONE);
            holder1.jzvdStd.thumbImageView.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(dataBean.getCOVER_URL()).into(holder1.jzvdStd.thumbImageView);
            // When a video note has no media entries, the player shows the cover image but is
            // given an empty URL.
            if (dataBean.getSOCIAL_MEDIA_LIST()!=null && dataBean.getSOCIAL_MEDIA_LIST().size()>0)
                holder1.jzvdStd.setUp(dataBean.getSOCIAL_MEDIA_LIST().get(0).getMEDIA_URL(), "", 0);
            else
                holder1.jzvdStd.setUp("", "", 0);

        }else {
            // Any content type other than 3 is treated as images, and the video player is hidden.
            holder1.jzvdStd.setVisibility(View.GONE);
            if (dataBean.getSOCIAL_MEDIA_LIST()!=null && dataBean.getSOCIAL_MEDIA_LIST().size()>0) {
                holder1.imageViewPager.setVisibility(View.VISIBLE);
                // Entries are copied into a new list in order, so page i shows media entry i.
                for (int i = 0; i < dataBean.getSOCIAL_MEDIA_LIST().size(); i++) {
                    mediaList.add(dataBean.getSOCIAL_MEDIA_LIST().get(i));

                }
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        ScreenUtils.getWidth(mContext),
                        ScreenUtils.getWidth(mContext));
                holder1.imageViewPager.setLayoutParams(param);
                // The image fragments are added through the hosting activity's support
                // FragmentManager, not a child manager. A new pager adapter is built on every
                // bind, on a pager id of its own: the manager tags pages by pager id and position
                // and puts them in the view with that id.
                holder1.imageViewPager.setId(View.generateViewId());
                holder1.imageViewPager.setAdapter(new FragmentsChooseAdapter(activity.getSupportFragmentManager(), initFragments(mediaList), mContext));
            }else {
                // An image note with no media hides the pager and shows no picture area.
                holder1.imageViewPager.setVisibility(View.GONE);
            }
        }



        holder1.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a comment count of 0 a toast is shown instead of opening the comment
                // screen; with 1 or more it opens.
                if (dataBean.getTOTAL_COMMENT_COUNT() == 0) {
                    ToastUtils.showToast(mContext, "暂无更多评论");
                } else {
                    CommentMainActivity.start(mContext,dataBean.getID(),0,2,0,false,dataBean);
                }
            }
        });
        // Mirrors the ADD_LAST_COMMENT payload path: the first entry is shown as "user: text", or
        // the strip is hidden when there is none.
        if (dataBean.getLAST_COMMENT()!=null && dataBean.getLAST_COMMENT().size()>0){
            holder1.llComment.setVisibility(View.VISIBLE);
            holder1.tvLastComment.setText(dataBean.getLAST_COMMENT().get(0).getCREATE_USER() + ": " + dataBean.getLAST_COMMENT().get(0).getTEXT_CONTENT());
            holder1.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentMainActivity.start(mContext,dataBean.getID(),0,2,0,false,dataBean);
                }
            });
        }else {
            holder1.llComment.setVisibility(View.GONE);
        }


        // The add-comment handler passes the position and bean from this bind to the listener.
        holder1.rlAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCommentListener != null)
                    addCommentListener.addComment(position, dataBean);
            }
        });

        // CREATE_DATE is formatted as month, day and time of day; the year is not shown.
        holder1.tvTime.setText(MallUtil.timeDateWithFormat(dataBean.getCREATE_DATE(), "MM月dd日 HH:mm:ss"));

        // pos comes from holder.getAdapterPosition() and is used only to pick the bean handed to
        // the item click listener.
        final int pos = holder.getAdapterPosition();

        // 设置每一个item的点击回调
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(pos)));
        }

    }
    @Override
    public int getItemCount() {
        // Reads the live list, so its size must match what the RecyclerView was last told.
        return mData.size();
    }

    /**
     * Holds the position and bean chosen at bind time and passes them unchanged to the item
     * listener.
     */
    private class MyOnClickListener implements View.OnClickListener {

        int position;
        NoteConcernBean data;

        public MyOnClickListener(int position, NoteConcernBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // No null check here: instances are created only after the listener was seen to be
            // non-null during binding.
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    /**
     * Builds one NoEditImageTagFragment per media entry in list order; an empty list gives an
     * empty fragment list.
     */
    public List<BaseFragment> initFragments(List<ReleaseImageBean> data) {
        List<BaseFragment> fragments = new ArrayList<>();
        //添加Fragment对象到集合
        for (int i = 0; i <data.size(); i++) {
            fragments.add(NoEditImageTagFragment.getInstance(data.get(i)));
        }

        return fragments;
    }


    public interface AddFavouriteListener {
        /**
         * sourceId receives the note ID, and sourceType carries the action code used by the row
         * buttons.
         */
        void addFavourite(int position, int sourceId, int sourceType, String userId);
    }

    /**
     * Receives the row position and the whole note so the caller can open a comment input for it.
     */
    public interface AddCommentListener {
        void addComment(int position, NoteConcernBean data);
    }

    /**
     * Called when the writer portrait is tapped, with the row position and note.
     */
    public interface PersonalDetailListener {
        void addPersonalDetailListener(int position, NoteConcernBean data);
    }

    /**
     * Caches every child view once per inflated row so binds do not search the view tree again.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivIcon;
        TextView tvConcern;
        RelativeLayout rlProduct;      //产品
        ViewPager viewPager;          //产品ViewPage
        TextView tvDesc;              //描述
        TextView tvTopic;             //话题
        ImageView ivMineIcon;          //自己的icon
        ImageView ivShare;             //分享
        TextView tvShareNumber;       //分享的数量
        TextView tvCommentNumber;     //评论数量
        ImageView ivComment;           //评论图标
        TextView tvCollectNumber;     //收藏数量
        ImageView ivCollect;           //收藏图标
        TextView tvLikeNumber;        //点赞数量
        ImageView ivLike;              //点赞图标
        TextView tvLastComment;       //上一条评论
        TextView tvShowComment;       //评论框
        TextView tvTime;              //时间
        RelativeLayout rlAddComment;  //添加评论按钮
        LinearLayout llComment;        //底部是否有评论
        ViewPager imageViewPager;
        JzvdStd jzvdStd;

        /**
         * All IDs must exist in item_note_detials, since each bind uses every field here except
         * ivShare and tvShowComment.
         */
        public ViewHolder1(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_username);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvConcern = itemView.findViewById(R.id.tv_concern);
            rlProduct = itemView.findViewById(R.id.rl_product);
            viewPager = itemView.findViewById(R.id.viewPager_product);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvTopic = itemView.findViewById(R.id.tv_topic);
            ivMineIcon = itemView.findViewById(R.id.iv_mine_icon);
            ivShare = itemView.findViewById(R.id.iv_share);
            tvShareNumber = itemView.findViewById(R.id.tv_share_number);
            tvCommentNumber = itemView.findViewById(R.id.tv_comment_number);
            ivComment = itemView.findViewById(R.id.iv_comment);
            tvCollectNumber = itemView.findViewById(R.id.tv_collect_number);
            ivCollect = itemView.findViewById(R.id.iv_collect);
            tvLikeNumber = itemView.findViewById(R.id.tv_like_number);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvLastComment = itemView.findViewById(R.id.tv_last_comment);
            tvShowComment = itemView.findViewById(R.id.tv_show_comment);
            tvTime = itemView.findViewById(R.id.tv_time);
            rlAddComment = itemView.findViewById(R.id.rl_add_comment);
            llComment = itemView.findViewById(R.id.ll_comment);
            imageViewPager =itemView.findViewById(R.id.image_viewPager);
            jzvdStd = itemView.findViewById(R.id.jz_video);
        }
    }

    /**
     * Same shape as the listener type this adapter stores, but a separate type, so implementations
     * of one cannot be passed as the other.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int postion, NoteConcernBean data);
    }

    /**
     * Makes a RecyclerView into a square, horizontal, one-page-per-swipe pager sized to the screen
     * width.
     */
    private void setRecycleview(RecyclerView recyclerView) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ScreenUtils.getWidth(mContext), ScreenUtils.getWidth(mContext)
        );
        recyclerView.setLayoutParams(linearParams);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(mLayoutManager);
        // The fling listener is cleared first because attachToRecyclerView throws
        // IllegalStateException when one is already set.
        recyclerView.setOnFlingListener(null);

        SnapHelper myPagerSnapHelper = new PagerSnapHelper();
        myPagerSnapHelper.attachToRecyclerView(recyclerView);


    }

    /**
     * Every note by this writer is updated, not just one; with notes by user "42" at rows 0 and 3,
     * both beans get 1 or 0 and both rows are redrawn.
     */
    public void setUserFollowed(boolean isFollowed, String userId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getUSER_ID().equals(userId)) {
                mData.get(i).setIS_WRITTER_FOLLOWED(isFollowed?1:0);
                // Posting the payload routes the redraw to the partial bind, which touches only
                // the follow button.
                notifyItemChanged(i,"IS_WRITTER_FOLLOWED");
            }
        }
    }

    /**
     * 跳转产品详情页
     *
     * @param productId 产品Id
     */
    private void jumpToDetials(int productId) {
        // The product ID is sent as a String extra under the key "id", so 17 becomes "17".
        Intent intent = new Intent(mContext,
                TFProductActivity.class);
        intent.putExtra("id", String.valueOf(productId));
        mContext.startActivity(intent);
    }

}
