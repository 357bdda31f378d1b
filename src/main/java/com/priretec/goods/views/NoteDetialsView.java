/*
 * Shows a vertical, pull-to-refresh list of detailed note cards, fetches them from the server page
 * by page, and applies like, favourite and author-follow toggles to the loaded rows. Construction
 * inflates the layout, wires the refresh gestures, the adapter callbacks and scroll reporting, and
 * then requests page 1 at once. getListData picks the request from type, and parseProductData
 * appends the reply's rows to mData, which the adapter shares, so each change to mData is followed
 * by an adapter notify. Comments written elsewhere come back through replaceLastComment, using the
 * row position that OnCommentAddListener reported.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MyRecycleView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.CommentBean;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.main.NoteDetialsAdapter;
import com.priretec.goods.main.NotePersonalActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetialsView extends LinearLayout {
    private NoteDetialsAdapter mAdapter;
    private SmartRefreshLayout listRefresh;
    /**
     * The same list instance is handed to the adapter, so it is cleared on refresh and appended to
     * on each page, never replaced.
     */
    private List<NoteConcernBean> mData = new ArrayList<>();
    /**
     * Next page index to request: 1 after a refresh, and raised by parseProductData only when a
     * page with rows arrives.
     */
    private int page;
    private MyRecycleView recyclerView;
    private AppCompatActivity activity;
    /**
     * type 0 selects the FriendNoteFilter request with the current user's id; any other value
     * sends id as NOTE_ID to NoteFilter.
     */
    private int type,id;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Each constructor stores its arguments before initView, because initView builds the adapter
     * with activity and starts the first request using type and id.
     */
    public NoteDetialsView(Context context,int type,int id,AppCompatActivity activity) {
     super(context);
     this.mContext=context;
     this.type=type;
     this.id=id;
     this.activity=activity;
     initView();
    }
    /**
     * id stays 0 here, which only matters for a nonzero type, since only that branch sends
     * NOTE_ID.
     */
    public NoteDetialsView(Context context,int type,AppCompatActivity activity){
        super(context);
        this.mContext=context;
        this.type=type;
        this.activity=activity;
        initView();
    }
    /**
     * Inflated from XML: type stays 0 and activity stays null, so this view loads the
     * FriendNoteFilter list and the adapter gets a null activity.
     */
    public NoteDetialsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();

    }
    /**
     * May be null; it is checked before each scroll report.
     */
    private OnScrollPositionChangeListener onScrollPositionChangeListener;

    public void setOnScrollPositionChangeListener(OnScrollPositionChangeListener onScrollPositionChangeListener) {
        this.onScrollPositionChangeListener = onScrollPositionChangeListener;
    }

    private OnCommentAddListener onCommentAddListener;

    public void setOnCommentAddListener(OnCommentAddListener onCommentAddListener) {
        this.onCommentAddListener = onCommentAddListener;
    }

    private void initView() {
        // Inflating with no parent applies no layout params from the XML root, so MATCH_PARENT
        // params are set by hand and the view is added as a child only at the end of initView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_noteview, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        recyclerView = view.findViewById(R.id.recycleView);
        listRefresh = view.findViewById(R.id.refresh_layout);
        initRecycleView();
        listRefresh.setEnableRefresh(true);
        listRefresh.setHeaderHeight(50);
        listRefresh.setFooterHeight(40);
        // Pull-down restarts from page 1; load-more requests the current page, which the last
        // successful reply has already advanced.
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });
        // The adapter receives mData itself, so later clear and add calls on mData are what it
        // shows after a notify.
        mAdapter = new NoteDetialsAdapter(mContext, mData,activity);
        recyclerView.setAdapter(mAdapter);
        // Reports the first visible row and its writer nick name to the host whenever the list
        // reports a new first position.
        recyclerView.setOnScrollPositionChangeListener(new MyRecycleView.OnScrollPositionChangeListener() {
            @Override
            public void firstShowPosition(int position) {
                if (onScrollPositionChangeListener != null) {
                    onScrollPositionChangeListener.onPositionChange(position,mData.get(position).getWRITTER_NICK_NAME());
                }
            }
        });
        mAdapter.setAddFavouriteListener(new NoteDetialsAdapter.AddFavouriteListener() {
            @Override
            public void addFavourite(int position, int id, int type, String followedId) {
                addFavorite(position, id, type, followedId);
            }
        });
        // The position forwarded here is the index that replaceLastComment later expects.
        mAdapter.setAddCommentListener(new NoteDetialsAdapter.AddCommentListener() {
            @Override
            public void addComment(int position, NoteConcernBean noteBean) {
                if (onCommentAddListener != null) {
                    onCommentAddListener.addComment(noteBean, position);
                }
            }
        });
        mAdapter.setPersonalDetailListener(new NoteDetialsAdapter.PersonalDetailListener() {
            @Override
            public void addPersonalDetailListener(int position, NoteConcernBean noteBean) {
                // Opens the author's page unless the viewer is logged in and is that author; a
                // null user id short-circuits, so logged-out users always get the page.
                if(UserInfo.instance().getUserId()==null||!(noteBean.getUSER_ID().equals(UserInfo.instance().getUserId()))) {
                    NotePersonalActivity.start(getContext(), noteBean);
                }
            }
        });
        loadData();
        addView(view);
    }
    private void initRecycleView(){
        linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }
    /**
     * On refresh the adapter is notified right after mData is cleared, so it never keeps drawing
     * rows that are no longer in the list.
     */
    private void getListData(boolean isFresher) {
        if (isFresher) {
            page = 1;
            if (mData.size() > 0) {
                mData.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
        try {
            JSONObject params = new JSONObject();
            String fun;
            if(type==0){
                params.put("USER_ID", UserInfo.instance().getUserId());
                params.put("NEED_DETAIL", 1);
                params.put("INCLUDE_SELF",1);
                fun="FriendNoteFilter";
            }else{
                params.put("NOTE_ID", id);
                params.put("NEED_DETAIL", 1);
                fun="NoteFilter";
            }
            // The page index travels with the request; a success goes to parseProductData, which
            // stops the indicators, while a failure shows the error and stops them itself.
            HttpClient.getInstance(mContext).requestAsynWithPageIndex(fun, page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parseProductData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    ToastUtils.showToast(mContext, errorMsg);
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }

    }


    /**
     * The refresh and load-more indicators stop first, so they end on every outcome, including an
     * error code or an empty page. An empty or missing DATA array returns without advancing page,
     * so the next load-more asks for the same page again. Example: a refresh sets page 1, a reply
     * with 10 rows makes it 2, and load-more then requests page 2.
     */
    private void parseProductData(String result) {
        listRefresh.finishLoadMore();
        listRefresh.finishRefresh();
        try {
            JSONObject response = new JSONObject(result);
            int code = response.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = response.optString("ERROR", "");
                if (TextUtils.isEmpty(msg)) {
                    // Fallback text shown when the reply carries no ERROR message.
                    msg = "服务繁忙";
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray contentArray = response.optJSONArray("DATA");
            if (contentArray == null || contentArray.length() == 0) {
                return;
            }
            page += 1;

            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject dataObj = contentArray.optJSONObject(i);
                NoteConcernBean bean = JSON.parseObject(dataObj.toString(), NoteConcernBean.class);
                mData.add(bean);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Public full reload, the same path as a pull-down.
     */
    public void loadData(){
        getListData(true);
    }

    /**
     * Posts one toggle to FavoriteModify and changes local state only when the reply's CODE equals
     * CODE_SUCCESS. The bean is captured before sending, so the reply updates the row that was
     * tapped even if the list changes meanwhile.
     */
    private void addFavorite(int position, int id, int type, String followedId) {
        try {
            JSONObject params = new JSONObject();
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("SOURCE_ID", id);
            params.put("SOURCE_TYPE", type);
            params.put("FOLLOWED_USER_ID", followedId);
            Log.e("addF param", params.toString());
            final NoteConcernBean bean = mData.get(position);
            HttpClient.getInstance(mContext).requestAsyn("FavoriteModify", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("FavoriteModify s", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        switch (type) {
                            case 9://点赞，取消点赞
                                // Flips the like flag and adjusts the count to match: IS_LIKED 0
                                // with TOTAL_LIKED 4 becomes 1 and 5, and pressing again returns
                                // to 0 and 4.
                                if (bean.getIS_LIKED() == 0) {
                                    bean.setIS_LIKED(1);
                                    bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() + 1);
                                } else {
                                    bean.setIS_LIKED(0);
                                    bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() - 1);
                                }
                                // A refresh may have cleared or replaced rows while the request
                                // was in flight, so the row is redrawn only if this position still
                                // holds the same bean object.
                                if (position < mData.size() && mData.get(position) == bean) {
                                    mAdapter.notifyItemChanged(position, "ADD_ZAN_NOTE");
                                }
                                break;
                            case 5://取消收藏，加收藏
                                if (bean.getIS_FOLLOWED() == 0) {
                                    bean.setIS_FOLLOWED(1);
                                    bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() + 1);
                                } else {
                                    bean.setIS_FOLLOWED(0);
                                    bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() - 1);
                                }
                                if (position < mData.size() && mData.get(position) == bean) {
                                    mAdapter.notifyItemChanged(position, "ADD_FOLLOW_NOTE");
                                }
                                break;
                            case 8://关注作者，取消关注
                                // The follow state is not written to the bean here; the adapter's
                                // setUserFollowed gets the new state and followedId.
                                if (bean.getIS_WRITTER_FOLLOWED() == 0) {
                                    mAdapter.setUserFollowed(true, followedId);
                                } else {
                                    mAdapter.setUserFollowed(false, followedId);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("FavoriteModify e", errorMsg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Puts the new comment at the front of the row's last-comment list, or starts a one-item list
     * when it is null or empty, and adds one to the total. Example: 2 shown comments and a total
     * of 3 become 3 shown and 4. Only that row is redrawn, with the ADD_LAST_COMMENT payload.
     */
    public void replaceLastComment(int position, CommentBean commentBean) {
        if (mAdapter != null) {
            if (mData.get(position).getLAST_COMMENT() != null && mData.get(position).getLAST_COMMENT().size() > 0) {//新评论插到最前
                List<CommentBean> commentBeanList = mData.get(position).getLAST_COMMENT();
                commentBeanList.add(0, commentBean);
                mData.get(position).setLAST_COMMENT(commentBeanList);
                mData.get(position).setTOTAL_COMMENT_COUNT(mData.get(position).getTOTAL_COMMENT_COUNT() + 1);
            } else {
                List<CommentBean> commentBeanList = new ArrayList<>();
                commentBeanList.add(commentBean);
                mData.get(position).setLAST_COMMENT(commentBeanList);
                mData.get(position).setTOTAL_COMMENT_COUNT(mData.get(position).getTOTAL_COMMENT_COUNT() + 1);
            }
            mAdapter.notifyItemChanged(position, "ADD_LAST_COMMENT");
        }
    }
    /**
     * Gets the first visible position and that row's writer nick name.
     */
    public interface OnScrollPositionChangeListener{
        void onPositionChange(int postion,String name);
    }
    /**
     * Gets the note being commented on and its position in the list.
     */
    public interface OnCommentAddListener{
        void addComment(NoteConcernBean noteBean,int postion);
    }

}
