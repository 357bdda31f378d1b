/*
 * Shows a product's comment list inside a pull-to-refresh layout and pages it in from the
 * "ProductCommentFilter" request. Callers start it with refresh, which stores the product id and
 * mode and then loads page 0. getListData builds the request and moves the page counter. On a
 * success code, parseProductData appends the comments to the list that the adapter shares and sets
 * the header text.
 */
package com.priretec.goods.module.comment.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.module.comment.NewAppraiseActivity;
import com.priretec.goods.module.comment.adapter.NewCommentAdapter;
import com.priretec.goods.module.comment.bean.CommentBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMainView extends LinearLayout {
    private Context mContext;
    private SmartRefreshLayout listRefresh;
    private TextView tvLeft, tvRight;
    private RecyclerView recyclerView;
    private RelativeLayout rlMore;
    /**
     * Zero-based page index. A refresh resets it to 0, a load-more increments it, and a failed
     * load-more decrements it again.
     */
    private int page;
    private String id;
    private ImageView ivRight;
    /**
     * Set only by refresh. When true, each loaded page adds just its last comment, tvRight shows a
     * fixed label, and refresh and load-more gestures are disabled.
     */
    private Boolean inDetial;

    /**
     * Controls whether tvLeft is visible and whether tapping rlMore opens NewAppraiseActivity. The
     * attribute constructor leaves it false.
     */
    private boolean canClick;

    /**
     * The adapter holds this same list instance, so the list is cleared and filled in place rather
     * than replaced, and then notifyDataSetChanged is called.
     */
    private List<CommentBean> mData = new ArrayList<>();

    private NewCommentAdapter mAdapter;

    public CommentMainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
    }

    public CommentMainView(Context context, boolean click) {
        super(context);

        mContext = context;
        // This must be assigned before initView, because initView reads canClick to decide
        // tvLeft's visibility.
        canClick = click;
        initView(mContext);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent, so match-parent params are set explicitly
        // before it is added to this LinearLayout.
        View v = LayoutInflater.from(context).inflate(R.layout.view_new_comment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        listRefresh = v.findViewById(R.id.refresh_layout);
        listRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getListData(true);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getListData(false);
            }
        });
        rlMore = v.findViewById(R.id.rl_more);
        tvRight = v.findViewById(R.id.tv_top_right);
        tvLeft = v.findViewById(R.id.tv_top_left);
        if (canClick){
            tvLeft.setVisibility(VISIBLE);
        }else {
            tvLeft.setVisibility(GONE);
        }
        ivRight = v.findViewById(R.id.iv_right_arror);
        rlMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (canClick) {
                   NewAppraiseActivity.start(mContext,id);
               }
            }
        });
        recyclerView = v.findViewById(R.id.recycleView);

        addView(v);

        initRecycleView();


    }

    private void initRecycleView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * A refresh clears the shown rows right away so that stale comments don't stay on screen while
     * the request runs. A load-more only advances the page. In both cases the actual list update
     * happens later, in the success callback.
     */
    private void getListData(boolean isRefresh){
        if (isRefresh) {
            page = 0;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // The product id is sent as a number, so id must hold an integer string. refresh must
            // therefore run before any gesture triggers a load.
            jsonObj.put("PROD_ID", Integer.parseInt(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("jsonObj", jsonObj.toString());
        HttpClient.getInstance(mContext)
                .requestAsynWithPageIndex("ProductCommentFilter",
                        page, jsonObj, new HttpClient.ReqCallBack() {
                            @Override
                            public void onReqSuccess(String result) {
                                // Both finish calls are made on every response, because the code
                                // does not track which gesture started the request.
                                listRefresh.finishLoadMore();
                                listRefresh.finishRefresh();
                                Log.e("ProductCommentFilter ss", result);
                                String code = JSON.parseObject(result).getString("CODE");
                                if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                                    parseProductData(result,isRefresh);
                                } else if (isRefresh) {
                                    rlMore.setVisibility(GONE);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                Log.e("ProductCommentFilter ee", errorMsg);
                                ToastUtils.showToast(mContext,errorMsg);
                                // The page number is rolled back so the same page is asked for
                                // again. For example, page 2 goes to 3, the request fails, page
                                // returns to 2, and the next load-more requests 3 once more.
                                if (!isRefresh) {
                                    page--;
                                }
                                listRefresh.finishLoadMore();
                                listRefresh.finishRefresh();

                            }
                        });
    }

    private void parseProductData(String response, Boolean isRefresh) {

        String data = JSON.parseObject(response).getString("DATA");
        if (data != null) {
            // In list mode, the header shows the overall satisfaction index from DATA, parsed as a
            // double, so a value of 4.5 appears as "商品评分：4.5".
            tvRight.setText(inDetial ? "查看更多" : "商品评分：" + Double.parseDouble(JSON.parseObject(response)
                    .getJSONObject("DATA").getString("OVERALL_STATISFICATION_INDEX")));
            if (JSON.parseObject(response).getJSONObject("DATA").getJSONArray("COMMENTS") != null
                    && JSON.parseObject(response).getJSONObject("DATA").getJSONArray("COMMENTS").size() > 0) {

                List<CommentBean> dataList = JSON.parseArray(String.valueOf(
                        JSON.parseObject(response).getJSONObject("DATA").getJSONArray("COMMENTS")
                ), CommentBean.class);
                rlMore.setVisibility(VISIBLE);
                if (inDetial) {
                    // In detail mode only one row is added per page. If three comments come back,
                    // only the third one is shown.
                    mData.add(dataList.get(dataList.size() - 1));
                } else {
                    mData.addAll(dataList);
                }

                if (isRefresh) {
                    // The adapter is created lazily on the first refresh that returns comments.
                    // Until then a load-more has no adapter to notify.
                    if (mAdapter == null) {
                        mAdapter = new NewCommentAdapter(mContext,mData);
                        recyclerView.setAdapter(mAdapter);
                    }else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty or missing COMMENTS array hides the more row. The rows already loaded
                // are kept.
                rlMore.setVisibility(GONE);
            }
        }
    }

    /**
     * This is the entry point that sets the product and the mode, then loads the first page from
     * scratch.
     */
    public void refresh(Boolean isDetail,String product_id) {
        id = product_id;
        inDetial = isDetail;
        ivRight.setVisibility(isDetail?VISIBLE:GONE);
        // In detail mode the user cannot pull to refresh or load more, so only this call's first
        // page is ever shown.
        listRefresh.setEnableRefresh(!isDetail);
        listRefresh.setEnableLoadMore(!isDetail);
        getListData(true);
    }
}
