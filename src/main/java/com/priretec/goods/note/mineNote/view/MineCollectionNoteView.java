/*
 * A pull-to-refresh list of the current user's favorited notes, requested with FOR_LIKE 0, shown
 * in a two-column staggered grid under a rounded label that shows the favorite count. The owner
 * calls fetchData to load the first page, and the pull gestures call fetchNote: a refresh clears
 * the list, restarts at page 1 and refetches the count, while load-more asks for the current page.
 * noteResponse appends the parsed beans to the shared list, advances page and creates the adapter
 * on first use. The list, page and adapter are shared between the request and response methods.
 */
package com.priretec.goods.note.mineNote.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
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

/**
 * The list is owned here and handed to the adapter, which is created only once.
 */
public class MineCollectionNoteView extends LinearLayout {
    private RecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<NoteConcernBean> list;
    private MineNoteAdapter adapter;
    /**
     * The next page to request. It is set to 1 on refresh and advanced only after a non-empty page
     * arrives.
     */
    private int page;
    private TextView titleView;
    public MineCollectionNoteView(Context context) {
        super(context);
        initView();
    }

    public MineCollectionNoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the shared layout into this view with attachToRoot true, so the found views are
     * children of this LinearLayout.
     */
    private void initView() {
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_recycle_view,
                MineCollectionNoteView.this,
                true);
        LinearLayout titleLayout = mainView.findViewById(R.id.refresh_wrap_layout);
        titleLayout.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        titleLayout.setPadding(2,2,2,2);
        int space = MallUtil.dp2px(getContext(),10);
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(space,0,space,0);
        titleView.setBackground(getResources().getDrawable(R.drawable.corner_line_bg_30));
        // The label height is three times the 10dp spacing, and its vertical margins are half of
        // that spacing.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,space*3);
        int smallSpace = space/2;
        itemLayoutParams.setMargins(space,smallSpace,0,smallSpace);
        itemLayoutParams.setMarginStart(space);
        titleLayout.addView(titleView,itemLayoutParams);
        // Placeholder text until countResponse succeeds. It stays unchanged if the count request
        // fails.
        titleView.setText("笔记∙0");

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
        // GAP_HANDLING_NONE stops the grid from moving items between columns to close gaps after
        // an update.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        list = new ArrayList<>();
    }

    /**
     * Fired in parallel with the page request on every refresh. The two responses may arrive in
     * either order.
     */
    private void fetchCount() {
        try {
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(getContext()).requestAsynPost("FavoriteCount", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    countResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // An empty string makes the JSONObject constructor in countResponse throw,
                    // which is caught, so a failure leaves the label as it was.
                    countResponse("");
                }
            });
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Updates the label only when CODE equals the success code. With a FAVORITE_NOTE_COUNT of 12
     * it shows "笔记∙12". A missing DATA object throws inside the try and is swallowed.
     */
    private void countResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("CODE")!=ResponseCodeUtils.CODE_SUCCESS){
                return;
            }
            JSONObject dataObject = responseObject.optJSONObject("DATA");
            String tempText = "笔记∙"+dataObject.optInt("FAVORITE_NOTE_COUNT");
            titleView.setText(tempText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only while nothing is shown yet, so calling it again after data has arrived does not
     * trigger a reload.
     */
    public void fetchData() {
        if (list.size() == 0) fetchNote(true);
    }

    /**
     * A refresh clears the list, refetches the count and restarts at page 1. Load-more requests
     * the next page.
     */
    private void fetchNote(boolean refresh) {
        LoadingDialog.make(getContext()).show();
        if (refresh) {
            // A non-empty list implies the adapter exists, because the list grows only in
            // noteResponse, which creates the adapter in the same pass.
            if (list.size() > 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }

            fetchCount();
            page = 1;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            param.put("FOR_LIKE", 0);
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
                            noteResponse("");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog and both pull states are ended before parsing, so they stop on success,
     * on a server error code and on a request failure alike.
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
            // An empty page leaves page unchanged, so the next load-more asks for the same page
            // again. The toast appears only when the whole list is still empty.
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
            // Advances only after items were added. A refresh returning 10 notes moves page from 1
            // to 2, so the next load-more requests page 2.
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
