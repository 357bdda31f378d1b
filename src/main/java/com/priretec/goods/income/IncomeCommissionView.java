/*
 * Shows a paged list of commission records for one year and month, filtered by a settlement type
 * chosen from a three-segment control. initView wires the segment, pull-to-refresh, load-more and
 * row clicks, then loads the current month. fetchRecord sends SharedRecordFilter with the current
 * page. A reset clears the list, restarts at page 1 and bumps requestSeq, so replies to older
 * queries are ignored. dataResponse appends records, advances page and shows or removes an
 * IncomeHoldView placeholder. The list, page and requestSeq are shared by these steps and by the
 * adapter.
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
import android.widget.AdapterView;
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
import com.priretec.goods.dialog.CenterDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeCommissionView extends LinearLayout {

    /**
     * Holds the next page to request, starting at 1. It is advanced only after a response that
     * brought records.
     */
    private int page = 1;
    private int incomeYear;
    private int incomeMonth;
    /**
     * Holds the segment index plus one (1 to 3) and is sent as SETTLE_STATUS.
     */
    private int incomeType = 1;
    /**
     * Bumped on every reset. Each request captures the value current when it is sent, and a
     * callback whose value no longer matches is dropped.
     */
    private int requestSeq;
    private FrameLayout wrapLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView commissionTitleView;
    private ArrayList<CommissionBean> list ;
    private IncomeCommisiionAdapter adapter;
    /**
     * Non-null only while the placeholder is attached to wrapLayout.
     */
    private IncomeHoldView holdView;

    public IncomeCommissionView(Context context) {
        super(context);
        initView();
    }

    public IncomeCommissionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.income_commission_view,this,true);

        HistorySegmentView segmentView = view.findViewById(R.id.income_commission_segment);
        segmentView.showTitles(new String[]{"未结算","已结算","维权"});
        segmentView.setOnHistorySegmentListener(new HistorySegmentView.OnHistorySegmentListener() {
            @Override
            public void segmentClick(int index) {
                IncomeCommissionView.this.equalSegmentClick(index);
            }
        });

        wrapLayout = view.findViewById(R.id.income_commission_wrap_view);
        refreshLayout = view.findViewById(R.id.income_commission_refresh_view);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                IncomeCommissionView.this.fetchRecord(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                IncomeCommissionView.this.fetchRecord(true);
            }
        });
        listView = view.findViewById(R.id.income_commission_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IncomeCommissionView.this.showItemToast(position);
            }
        });

        commissionTitleView = view.findViewById(R.id.income_commission_title_view);
        list = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 below turns it into the 1 to 12 value sent as
        // MONTH.
        int month = calendar.get(Calendar.MONTH);
        fetchData(year,month+1);
    }

    /**
     * Both branches do nothing if the placeholder is already in the wanted state, so repeated
     * calls add or remove at most one view. When shown, it fills wrapLayout apart from a 40dp top
     * margin.
     */
    private void showHold(boolean show){
        if(!show){
            if(holdView != null ){
                wrapLayout.removeView(holdView);
                holdView = null;
            }
            return;
        }

        if(holdView != null) return;

        holdView = new IncomeHoldView(getContext());
        int top = MallUtil.dp2px(getContext(),40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,top,0,0);
        wrapLayout.addView(holdView,params);
    }

    /**
     * Maps segment index 0, 1 or 2 to settlement type 1, 2 or 3 and reloads from the first page.
     */
    private void equalSegmentClick(int index){
        incomeType = index+1;
        fetchRecord(true);
    }

    /**
     * Updates the title to the year followed by 年, then the month followed by 月, and reloads from
     * page 1. An outside caller can switch months this way.
     */
    public void fetchData(int year,int month){
        incomeYear = year;
        incomeMonth = month;
        String string = incomeYear+"年"+incomeMonth+"月";
        commissionTitleView.setText(string);

        fetchRecord(true);
    }

    /**
     * A refresh passes true and load-more passes false. A load-more sends the current page and
     * keeps requestSeq, so one that was still pending when a reset happened is discarded by its
     * sequence check.
     */
    private void fetchRecord(boolean reset){
        if(reset){
            requestSeq++;
            page = 1;
            if(list.size()>0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }

        try {
            JSONObject jo = new JSONObject();
            jo.put("USER_ID",UserInfo.instance().getUserId());
            jo.put("SETTLE_STATUS",incomeType);
            jo.put("YEAR",incomeYear);
            jo.put("MONTH",incomeMonth);
            // Captured as final so the callbacks can compare it with requestSeq when they run.
            final int seq = requestSeq;
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("SharedRecordFilter",
                    page, jo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if(seq != requestSeq) return;
                    IncomeCommissionView.this.dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if(seq != requestSeq) return;
                    IncomeCommissionView.this.dataResponse("");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dataResponse(String response){
        // Both indicators are stopped whichever gesture started the request, on success and on
        // failure alike.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        try {
            JSONObject jo = new JSONObject(response);
            int status = jo.optInt("CODE");
            if(status != ResponseCodeUtils.CODE_SUCCESS){
                String error = jo.optString("ERROR");
                if(TextUtils.isEmpty(error)) error = "服务繁忙";
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
                return;
            }

            // DATA is an array, and the records sit in the SHARED_RECORD_LIST of its first
            // element. An empty result shows the placeholder only when the list holds nothing. An
            // empty later page leaves the rows already loaded and does not advance page.
            JSONArray ary = jo.optJSONArray("DATA");
            if(ary == null || ary.length() == 0){
                if(list.size() == 0){
                    showHold(true);
                }
                return;
            }
            JSONObject data = ary.optJSONObject(0);
            JSONArray recordAry = data.optJSONArray("SHARED_RECORD_LIST");
            if(recordAry == null || recordAry.length() == 0){
                if(list.size() == 0){
                    showHold(true);
                }
                return;
            }

            showHold(false);
            // If page 1 returns rows, page becomes 2 and the next load-more requests page 2.
            page++;
            for (int i=0; i<recordAry.length(); i++){
                JSONObject obj = recordAry.optJSONObject(i);
                CommissionBean bean = new CommissionBean(obj);
                list.add(bean);
            }
            if(adapter == null){
                adapter = new IncomeCommisiionAdapter();
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            Toast.makeText(getContext(),"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The position comes from the ListView row click and indexes the same list the adapter shows.
     * The record is shown in a CenterDialog built on commission_item_view.
     */
    private void showItemToast(int position){
        CommissionBean bean = list.get(position);

        CenterDialog dialog = new CenterDialog(getContext(),R.layout.commission_item_view);
        dialog.showIncomeView(bean);
    }

    /**
     * Like the history adapter, it reads the outer list directly, so every change to that list
     * needs a notify.
     */
    class IncomeCommisiionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommissionCellHold hold;
            if(convertView == null){
                convertView = View.inflate(getContext(),R.layout.income_detail_list_cell,null);
                hold = new CommissionCellHold(convertView);
                convertView.setTag(hold);
            }else {
                hold = (CommissionCellHold) convertView.getTag();
            }
            // A single row gets fully rounded corners. Otherwise the first row gets top corners
            // and the last gets bottom corners. Middle rows restore the holder's original
            // background, because a recycled view may still carry a corner drawable from its
            // earlier position.
            if(IncomeCommissionView.this.list.size() == 1){
                convertView.setBackground(getResources().getDrawable(R.drawable.corner_bg_white));
            }else {
                if(position == 0){
                    convertView.setBackground(getResources().getDrawable(R.drawable.top_corner_white));
                }else if(position == IncomeCommissionView.this.list.size()-1){
                    convertView.setBackground(getResources().getDrawable(R.drawable.bottom_corner_white));
                }else {
                    convertView.setBackground(hold.defaultBg);
                }
            }

            CommissionBean bean = IncomeCommissionView.this.list.get(position);
            hold.showCell(bean);

            return convertView;
        }

        class CommissionCellHold{
            private TextView titleView;
            private TextView feeView;
            private TextView amountView;
            private TextView countView;
            private TextView orderView;
            private TextView timeView;
            private Drawable defaultBg;

            public CommissionCellHold(View view){
                // Captured when the holder is built, before this adapter changes the background,
                // so it is the background from the inflated layout.
                defaultBg = view.getBackground();
                titleView = view.findViewById(R.id.income_detail_list_cell_title);
                feeView = view.findViewById(R.id.income_detail_list_cell_fee);
                countView = view.findViewById(R.id.income_detail_list_cell_count);
                orderView = view.findViewById(R.id.income_detail_list_cell_order);
                timeView = view.findViewById(R.id.income_detail_list_cell_time);
                amountView = view.findViewById(R.id.income_detail_list_cell_amount);
            }

            public void showCell(CommissionBean bean){
                String string = "【"+bean.getRECORD_TYPE_TEXT()+"】"+bean.getPRODUCT_NAME();
                titleView.setText(string);

                // Amounts are formatted by MallUtil.doubleToString. The reward gets a "+ ¥" prefix
                // and the order amount a "¥" prefix.
                string = "+ ¥"+MallUtil.doubleToString(bean.getREWARD_AMOUNT());
                feeView.setText(string);

                string = "订单编号:"+bean.getORDER_NO();
                orderView.setText(string);

                string = "订单数量:"+bean.getQTY();
                countView.setText(string);

                string = "创建时间："+bean.getOrderTime();
                timeView.setText(string);

                string = "订单金额:¥"+MallUtil.doubleToString(bean.getPURCHASE_AMOUNT());
                amountView.setText(string);
            }
        }
    }
}
