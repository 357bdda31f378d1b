/*
 * A pull-to-refresh list of the current user's liked notes in a two-column staggered grid. It
 * works like the collection view but sends FOR_LIKE 1 and has no count label. fetchData starts the
 * first page only when the list is empty. Pull gestures call fetchNote, which sends a paged
 * request, and noteResponse appends the parsed beans, advances page and creates the adapter on
 * first use. The list, page and adapter are shared between these calls.
 */
package com.priretec.goods.note.mineNote.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.note.mineNote.MineNoteAdapter;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineEnjoyNoteView extends LinearLayout {
    private RecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<NoteConcernBean> list;
    private MineNoteAdapter adapter;
    private int page;

    public MineEnjoyNoteView(Context context) {
        super(context);
        initView();
    }

    public MineEnjoyNoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the shared layout into this view. The wrap layout only gets its top-line background
     * and padding here, with no label added.
     */
    private void initView() {
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_recycle_view,
                MineEnjoyNoteView.this,
                true);
        LinearLayout titleLayout = mainView.findViewById(R.id.refresh_wrap_layout);
        titleLayout.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        titleLayout.setPadding(2, 2, 2, 2);

        refreshLayout = mainView.findViewById(R.id.refresh_recycle_view_refresh);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchNote(true);
            }

            @Override
            public void loadMore() {
                fetchNote(false);
            }
        });

        recyclerView = mainView.findViewById(R.id.refresh_recycle_view_recycle);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        // The list starts empty, which is what fetchData checks before loading.
        list = new ArrayList<>();
    }

    /**
     * Does nothing once any note has loaded. Later reloads come only from the pull-to-refresh
     * gesture.
     */
    public void fetchData() {
        if (list.size() == 0) fetchNote(true);
    }

    private void fetchNote(boolean refresh) {
        LoadingDialog.make(getContext()).show();
        if (refresh) {
            // The adapter exists whenever the list is non-empty, since both are filled together in
            // noteResponse.
            if (list.size() > 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // Only a refresh resets the page. Load-more requests the next page.
            page = 1;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            // The same endpoint as the collection view. Only this flag changes which notes come
            // back.
            param.put("FOR_LIKE", 1);
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("FavoriteNoteFilter",
                    page,
                    param,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            noteResponse(result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // Passing an empty string routes failures through noteResponse, where
                            // the JSON parse throws after the loading and pull indicators have
                            // been stopped.
                            noteResponse("");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a non-success code or a parse error nothing is added and page stays as it was, so the
     * next pull retries the same page.
     */
    private void noteResponse(String response) {
        LoadingDialog.cancel();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }
            JSONArray dataArray = responseObject.optJSONArray("DATA");
            // Reaching the end of the data does not disable load-more. Each further pull
            // re-requests the same page and returns here.
            if (dataArray == null || dataArray.length() == 0) {
                if (list.size() == 0) {
                    Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject noteObject = dataArray.optJSONObject(i);
                NoteConcernBean noteBean = JSON.parseObject(noteObject.toString(), NoteConcernBean.class);
                list.add(noteBean);
            }
            // Advances only after a non-empty page, so page 1 with results makes the next
            // load-more request page 2.
            page++;
            if (adapter == null) {
                adapter = new MineNoteAdapter(getContext(), list);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
