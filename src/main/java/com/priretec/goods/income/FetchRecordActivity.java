/*
 * Shows a paged list of the user's withdrawal applications loaded from CustomerAccountApplyFilter.
 * Each resume and each pull-down reload the list from page 1, and pulling up asks for the page
 * held in page. dataResponse appends the rows, advances page, and creates the adapter on the first
 * rows that arrive. The adapter and its view holder read the shared arrayList directly, so the
 * list and the adapter must change together.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchRecordActivity extends AppCompatActivity {

    private PullToRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Rows of all pages loaded so far, in server order; shared with FetchRecordAdapter.
     */
    private ArrayList<FetchRecordItem> arrayList;
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a non-empty page
     * arrives.
     */
    private int page;
    /**
     * Null until the first non-empty response.
     */
    private FetchRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_record);

        Topbar topbar = findViewById(R.id.fetch_record_bar);
        topbar.setTitle(getResources().getString(R.string.fetch_history_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        refreshLayout = (PullToRefreshLayout)findViewById(R.id.fetch_record_refresh_view);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchData(true);
            }

            @Override
            public void loadMore() {
                fetchData(false);
            }
        });

        listView = (ListView) findViewById(R.id.fetch_record_list_view);
        arrayList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is also rebuilt when returning
        // from another screen.
        fetchData(true);
    }

    private void fetchData(boolean isRefresh){
        if (isRefresh) {
            // Rows exist only after dataResponse has created the adapter, so adapter is never null
            // here. Clearing before the request keeps a refresh from stacking new rows on old
            // ones.
            if (arrayList.size() > 0) {
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }

            page = 1;
        }

        // The dialog is closed in dataResponse on success and on failure alike.
        LoadingDialog.make(this).show();

        try {
            JSONObject object = new JSONObject();
            object.put("CUSTOMER_ID", UserInfo.instance().getUserId());

            HttpClient.getInstance(this).requestAsynWithPageIndex("CustomerAccountApplyFilter", page, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    dataResponse(s);
                }

                @Override
                public void onReqFailed(String s) {
                    // The empty string fails to parse, so dataResponse's catch only prints it,
                    // after the dialog and both pull indicators have been closed.
                    dataResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dataResponse(String result){
        LoadingDialog.cancel();
        // Both indicators are stopped, because this method serves refresh and load-more alike.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        try {
            JSONObject object = new JSONObject(result);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                String errStr = object.optString("ERROR");
                if (TextUtils.isEmpty(errStr)) {
                    errStr = "服务繁忙";
                }

                Toast.makeText(this,errStr,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray array = object.optJSONArray("DATA");
            // An empty page leaves page unchanged, so the next pull-up asks for the same page
            // again.
            if (array == null || array.length() == 0) {
                return;
            }

            // Example: a refresh sets page to 1, the first rows move it to 2, and the next pull-up
            // then requests page 2.
            page++;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                FetchRecordItem item = new FetchRecordItem(jsonObject);
                arrayList.add(item);
            }
            // The adapter is made on the first rows and only notified after that, so the ListView
            // keeps the same adapter.
            if (adapter == null) {
                adapter = new FetchRecordAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class FetchRecordAdapter extends BaseAdapter{
        private Context context;

        public FetchRecordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no server id here, so the position stands in as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FetchRecordCellHold holder;
            // Recycled rows keep their holder in the view tag, which saves a findViewById per row
            // on scrolling.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fetch_record_cell,null);
                holder = new FetchRecordCellHold(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FetchRecordCellHold) convertView.getTag();
            }

            holder.showCell(arrayList.get(position));

            return convertView;
        }

        class FetchRecordCellHold{
            private TextView nameView;
            private ImageView imageView;
            private TextView applyView;
            private TextView feeView;
            private TextView statusView;

            public FetchRecordCellHold(View itemView) {
                nameView = itemView.findViewById(R.id.fetch_record_cell_name);
                applyView = itemView.findViewById(R.id.fetch_record_cell_apply_time);
                feeView = itemView.findViewById(R.id.fetch_record_cell_fee);
                statusView = itemView.findViewById(R.id.fetch_record_cell_status_time);
                imageView = itemView.findViewById(R.id.fetch_record_cell_image);
            }

            public void showCell(FetchRecordItem item) {
                String fetchName = item.getBANK_NAME() + "提现";
                nameView.setText(fetchName);

                String applyTime = "申请时间:" + item.getApplyTime();
                applyView.setText(applyTime);

                String fetchAmount = "¥" + MallUtil.doubleToString(item.getAMOUNT());
                feeView.setText(fetchAmount);

                // Starts empty so that a recycled row never shows the time text left over from its
                // previous item.
                String timeStr = "";
                // STATUS 2 shows the review time, 3 shows the payout time, and any other value
                // shows only the "applied" icon.
                if (item.getSTATUS() == 2) {
                    timeStr = "审核时间:" + item.getVerifyTime();
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.fetch_status_verify));
                } else if (item.getSTATUS() == 3) {
                    timeStr = "到账时间:" + item.getTransferTime();
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.fetch_status_end));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.fetch_status_apply));
                }
                statusView.setText(timeStr);
            }
        }
    }
}
