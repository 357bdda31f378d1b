/*
 * Shows notes in a two-column staggered grid with pull-to-refresh, filled from one of two sources:
 * the endpoint and body chosen by setParams, paged by refresh and load-more, or a category listing
 * started by loadCategoryView. Construction only wires the views and gestures; loading starts with
 * refresh(), loadCategoryView or a pull. Both sources append to mData, and the adapter is built
 * lazily by createAdapter when the first rows arrive, so mAdapter can be null until then. Like,
 * favourite and author-follow toggles require a logged-in user and otherwise open the login
 * screen.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernAdapter;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.NoteDetialsActivity;
import com.priretec.goods.module.photoChoose.videoplay.VideoPlayActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NoteView extends LinearLayout {
    private NoteConcernAdapter mAdapter;
    private SmartRefreshLayout listRefresh;
    /**
     * Shared with the adapter once createAdapter runs; the list is cleared and appended to, never
     * replaced.
     */
    private List<NoteConcernBean> mData = new ArrayList<>();
    /**
     * page is the index sent with each request; categroyId is the CATEGORY_ID that fetchCategroy
     * sends.
     */
    private int page,categroyId;
    private RecyclerView recyclerView;
    /**
     * Request body for the url path, replaced as a whole by setParams; an empty object until then.
     */
    private JSONObject jsonObject=new JSONObject();
    private String url="NoteFilter";

    /**
     * position indexes the two-entry table: 0 gives NoteFilter, 1 gives FavoriteNoteFilter, and
     * any other value throws ArrayIndexOutOfBoundsException. Nothing is loaded here; a call to
     * refresh() must follow for the new source to show. The params object is kept by reference.
     */
    public void setParams(int position, JSONObject params){
        String[] funs = new String[]{"NoteFilter", "FavoriteNoteFilter"};
        url=funs[position];
        jsonObject=params;
    }
    public void refresh(){
        getListData(true);
    }
    private Context mContext;
    private TextView tvNoData;

    public NoteView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public NoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout straight to this view, so no
        // addView call is needed.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_noteview, this);
        recyclerView = view.findViewById(R.id.recycleView);
        listRefresh = view.findViewById(R.id.refresh_layout);
        initRecycleView();
        listRefresh.setHeaderHeight(50);
        listRefresh.setFooterHeight(40);
        // Both gestures always go through getListData, the url and jsonObject request, whichever
        // path filled the list.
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


    }

    private void initRecycleView(){
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);// 防止item 切换发生跳动现象
        recyclerView.setLayoutManager(manager);
        // Lets the grid take part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);

    }
    /**
     * The adapter may still be null here, since it only exists after the first rows arrive, hence
     * the null checks before notifying.
     */
    private void getListData(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Load-more advances page before sending, and a failed request steps it back. A
            // refresh always starts again at 1.
            page++;
        }
        HttpClient.getInstance(mContext).requestAsynWithPageIndex(url, page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("NoteFilter ss", result);
                // CODE is compared as a string with CODE_SUCCESS; any other code shows the reply's
                // ERROR text and leaves the list unchanged.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    parseProductData(result, isRefresh);
                } else {
                    ToastUtils.showToast(mContext, JSON.parseObject(result).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("NoteFilter ee", errorMsg);
                // Example: on page 3 a load-more sends page 4; if it fails, page goes back to 3,
                // so a retry asks for page 4 again.
                if (!isRefresh) {
                    page--;
                }
                ToastUtils.showToast(mContext, errorMsg);
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
            }
        });
    }


    /**
     * DATA is read as text and tokenized to see whether it holds an array or an object; only an
     * array adds rows, and an object reply changes nothing. An empty array also leaves the list
     * and adapter untouched. New rows are appended, then the adapter is either created or fully
     * notified.
     */
    private void parseProductData(String result, Boolean isRefresh) {
        try {
            if (JSON.parseObject(result).getString("DATA")!=null) {
                Object jsonObjectOrArray = new JSONTokener(JSON.parseObject(result).getString("DATA")).nextValue();
                if (jsonObjectOrArray instanceof JSONArray) {
                    if(JSON.parseObject(result).getJSONArray("DATA")!=null&&JSON.parseObject(result).getJSONArray("DATA").size()>0) {
                        List<NoteConcernBean> noteBeans = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), NoteConcernBean.class);
                        mData.addAll(noteBeans);
                        // Whether this is a refresh or not, the outcome is the same: build the
                        // adapter if none exists yet, otherwise notify it.
                        if (isRefresh || mAdapter == null) {
                            if (mAdapter == null) {
                                createAdapter();
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                } else if (jsonObjectOrArray instanceof JSONObject) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Creates the adapter on the first list or category rows. Content type 3 opens the video
     * player, and every other type opens the note detail screen.
     */
    private void createAdapter() {
        mAdapter = new NoteConcernAdapter(mContext, mData);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new NoteConcernAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NoteConcernBean noteBean) {
                if(noteBean.getCONTENT_TYPE()==3){
                    VideoPlayActivity.start(mContext,noteBean.getID(),1);
                }else {
                    NoteDetialsActivity.start(mContext, noteBean.getID());
                }
            }
        });
        // Toggle taps pass the row position through to addFavorite.
        mAdapter.setAddFavouriteListener(new NoteConcernAdapter.AddFavouriteListener() {
            @Override
            public void addFavourite(int position, int id, int type,String followedId)
            {
                addFavorite(position, id, type,followedId);
            }
        });
    }
    /**
     * A refresh clears the rows and resets page to 1 before sending CATEGORY_ID with the page.
     * Both outcomes go to categoryResponse; a failure passes an empty string, which the JSONObject
     * constructor rejects, so the catch there shows the fallback toast.
     */
    private void fetchCategroy(final boolean isRefresh) {
        if (isRefresh) {
            if (mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            page = 1;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("CATEGORY_ID", categroyId);
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("CategoryNoteFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    categoryResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    categoryResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void categoryResponse(String response) {
        // Closes the loading dialog before parsing, so it closes on every outcome.
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = "服务繁忙";
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // DATA must be an object holding a NOTES array; when DATA is missing, data is null,
            // the next call throws, and the catch shows the fallback toast.
            JSONObject data = jsonObject.optJSONObject("DATA");
            JSONArray notes = data.optJSONArray("NOTES");
            if (notes == null || notes.length() == 0) {
                // The no-data toast appears only when the list is still empty, so an empty later
                // page stays silent.
                if (mData.size() == 0) {
                    Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            for (int i = 0; i < notes.length(); i++) {
                NoteConcernBean bean = JSON.parseObject(notes.getJSONObject(i).toString(), NoteConcernBean.class);
                mData.add(bean);
            }
            // Rows are appended to mData. The adapter is created here if no reply has made one yet.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                createAdapter();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Same toggle flow as the list's toggle handler, but a logged-out user is sent to the login
     * screen and no request is made. Local state changes only on a success CODE, and the bean is
     * captured first so the reply updates the row that was tapped.
     */
    private void addFavorite(int position, int id, int type, String followedId) {
        if (!UserInfo.instance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), TFLoginActivity.class));
            return;
        }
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
                                if (bean.getIS_LIKED() == 0) {
                                    bean.setIS_LIKED(1);
                                    bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() + 1);
                                } else {
                                    bean.setIS_LIKED(0);
                                    bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() - 1);
                                }
                                if (position < mData.size() && mData.get(position) == bean) {
                                    mAdapter.notifyItemChanged(position, "ADD_ZAN_NOTE");
                                }
                                break;
                            case 5://取消收藏，加收藏
                                // Flips the favourite flag and adjusts the count to match:
                                // IS_FOLLOWED 0 with TOTAL_FOLLOWED 7 becomes 1 and 8.
                                if (bean.getIS_FOLLOWED() == 0) {
                                    bean.setIS_FOLLOWED(1);
                                    bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() + 1);
                                } else {
                                    bean.setIS_FOLLOWED(0);
                                    bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() - 1);
                                }
                                // The row is redrawn only if this position still holds the same
                                // bean, since a refresh may have replaced the list during the
                                // request.
                                if (position < mData.size() && mData.get(position) == bean) {
                                    mAdapter.notifyItemChanged(position, "ADD_FOLLOW_NOTE");
                                }
                                break;
                            case 8://关注作者，取消关注
                                // The bean's follow flag is not changed here; the adapter's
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
     * Stores the category and reloads it from page 1, clearing any rows currently shown.
     */
    public void loadCategoryView(int id){
        categroyId=id;
        fetchCategroy(true);
    }

}
