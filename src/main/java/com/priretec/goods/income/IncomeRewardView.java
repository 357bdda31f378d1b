/*
 * Shows one month's reward records as a paged, pull-to-refresh list. fetchData picks the month and
 * starts a first-page load. fetchReward then sends USER_ID, YEAR and MONTH with the current page
 * to the HttpClient method held in `method`, and rewardResponse appends the returned DATA rows as
 * RecordItems to the shared list that IncomeRewardAdapter renders. page holds the next page to
 * request, and requestSeq marks each refresh so that replies from an older refresh are dropped.
 * When nothing is loaded, an IncomeHoldView placeholder covers the list.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

//奖励收入
public class IncomeRewardView extends LinearLayout{
    private  int incomeYear;
    private int incomeMonth;
    /**
     * Next page to request: reset to 1 on refresh and raised only after a page that had rows.
     */
    private int page;
    private int requestSeq;
    /**
     * Defaults to TaskBalanceFilter in initView; setMethod must replace it before the first fetch
     * to take effect.
     */
    private String method;
    private FrameLayout frameLayout;
    private ArrayList<RecordItem> list;
    private ListView listView;
    private TextView rewardTimeView;
    private SmartRefreshLayout refreshLayout;
    private IncomeRewardAdapter adapter;
    private IncomeHoldView holdView;
    public IncomeRewardView(Context context) {
        super(context);
        initView();
    }

    public IncomeRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.income_reward_view, this, true);
        frameLayout = view.findViewById(R.id.income_reward_wrap_view);
        listView = view.findViewById(R.id.income_reward_list_view);
        rewardTimeView = view.findViewById(R.id.income_reward_title_view);
        refreshLayout = view.findViewById(R.id.income_reward_refresh_view);
        // Pulling down reloads from page 1; pulling up requests the page held in `page`.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchReward(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchReward(true);
            }
        });
        list =new ArrayList<>();
        method = "TaskBalanceFilter";
    }

    /**
     * Adds or removes the placeholder. Showing it twice keeps the single existing instance, and
     * hiding it when none exists does nothing. The placeholder fills frameLayout except for a top
     * margin of dp2px(context, 40).
     */
    private void showHold(boolean show){
        if(!show){
            if(holdView != null){
                frameLayout.removeView(holdView);
                holdView = null;
            }
        }else{
            if(holdView != null){
                return;
            }
            holdView = new IncomeHoldView(getContext());
            int top = MallUtil.dp2px(getContext(),40);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, top,0,0);
            frameLayout.addView(holdView, params);
        }
    }
    public void setMethod(String method){
        this.method = method;
    }
    /**
     * A year of 0 means the current month, but only when nothing has been loaded yet; otherwise
     * the method returns and keeps the month already shown. Calendar.MONTH counts from 0, so March
     * reads 2 and becomes 3.
     */
    public void fetchData(int year ,int month){
        if(year == 0){
            if(list.size() > 0){
                return;
            }
            Calendar c = Calendar.getInstance();
            incomeYear = c.get(Calendar.YEAR);
            incomeMonth = c.get(Calendar.MONTH) + 1;
        }else{
            incomeYear = year;
            incomeMonth = month;
        }
        String time = incomeYear + "年" +incomeMonth + "月";
        rewardTimeView.setText(time);
        fetchReward(true);
    }
    private void fetchReward(boolean loadFirst){
        // A first-page load raises requestSeq and resets page, so replies to earlier requests no
        // longer match. For example, with seq 3 in flight, a refresh sets 4 and the seq-3 reply is
        // ignored. Load-more keeps both values.
        if(loadFirst){
            requestSeq++;
            page = 1;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
            jsonObject.put("YEAR", incomeYear);
            jsonObject.put("MONTH", incomeMonth);
            final int seq = requestSeq;
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex(method, page, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if(seq != requestSeq) return;
                    rewardResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if(seq != requestSeq) return;
                    // A failure arrives as an empty string, which throws when rewardResponse
                    // parses it. That exception is caught there after the indicators stop, so the
                    // list stays as it was.
                    rewardResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void rewardResponse(String response){
        // Both indicators are stopped before parsing, so they end on every outcome, including an
        // unparseable reply.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("CODE");
            // A non-success CODE shows the server's ERROR text, or a generic busy message when
            // that is empty, and leaves list and page untouched.
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                String error = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(error)){
                    error = "服务繁忙";
                }
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            }else{
                // first page replaces the previous records
                if(page == 1){
                    list.clear();
                    // The adapter is told at once, so the ListView does not keep rows for entries
                    // that were just cleared.
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                JSONArray jsonArray = jsonObject.optJSONArray("DATA");
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // page again. The placeholder appears only when nothing at all is loaded.
                if(jsonArray == null || jsonArray.length() == 0){
                    if(list.size() == 0){
                        showHold(true);
                    }
                    return;
                }
                // With rows on page 1, the next load-more requests page 2.
                page ++;
                showHold(false);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    RecordItem recordItem = new RecordItem(item);
                    list.add(recordItem);
                }
                // The adapter is created on the first non-empty result. After that, only
                // notifyDataSetChanged is needed.
                if(adapter == null){
                    adapter = new IncomeRewardAdapter();
                    listView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //列表适配器
    class IncomeRewardAdapter extends BaseAdapter {
        /**
         * Reads the outer list directly, so every change to list must be followed by
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RewardCellHold holder;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.income_reward_list_cell, null);
                holder = new RewardCellHold(view);
                view.setTag(holder);
            } else {
                holder = (RewardCellHold)view.getTag();
            }
            // The background follows the position so the rows look like one rounded card. A single
            // item gets all corners, the first row top corners, the last row bottom corners, and
            // the rest the layout's own background. Every branch sets a background because a
            // recycled view may still carry one from another position. With three items: 0 gets
            // top, 1 gets default, 2 gets bottom.
            if(list.size() == 1){
                view.setBackground(getResources().getDrawable(R.drawable.corner_bg_white));
            }else if(i == 0){
                view.setBackground(getResources().getDrawable(R.drawable.top_corner_white));
            }else if(i == list.size() - 1){
                view.setBackground(getResources().getDrawable(R.drawable.bottom_corner_white));
            }else{
                view.setBackground(holder.defaultBg);
            }
            holder.showCell( list.get(i));
            return view;
        }

        class RewardCellHold{
            private TextView titleView;
            private TextView feeView;
            private TextView timeView;
            private Drawable defaultBg;
            public RewardCellHold(View v) {
                // Captured right after inflation, before getView changes it, so it holds the
                // layout's original background used for middle rows.
                defaultBg = v.getBackground();
                titleView = (TextView)v.findViewById(R.id.income_detail_list_cell_title);
                feeView = (TextView)v.findViewById(R.id.income_detail_list_cell_fee);
                timeView = (TextView)v.findViewById(R.id.income_detail_list_cell_time);
            }

            public void showCell(RecordItem item){
                titleView.setText(item.getIncomeTitle());
                String price = "+ ¥" +MallUtil.doubleToString(item.getEarnPrice());
                feeView.setText(price);
                timeView.setText(item.getIncomeTime());
            }
        }
    }
}
