/*
 * Shows a list of monthly reports for a range picked with a three-segment control. onCreate wires
 * the top bar and the segment, then asks for the first range. Each request puts up a loading
 * dialog, posts CustomerBalanceReportFilter, and passes the reply to dataResponse. That method
 * cancels the dialog, turns each entry into a RecordReport and appends it to the shared list. The
 * inner adapter reads that list directly. A segment click clears the list before requesting the
 * new range, so results from different ranges are not mixed.
 */
package com.priretec.goods.income;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryReportActivity extends AppCompatActivity {

    private ArrayList<RecordReport> list ;
    private ListView listView;
    private HistoryListAdapter adapter;
    /**
     * Stays false until the first onResume. From then on every resume plays the slide transition.
     */
    private boolean isAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_report);

        Topbar topbar = findViewById(R.id.history_report_bar);
        topbar.setTitle("历史月报");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                HistoryReportActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

        listView = findViewById(R.id.history_report_list);
        list = new ArrayList<>();

        HistorySegmentView segmentView = findViewById(R.id.history_report_segment);
        segmentView.setOnHistorySegmentListener(new HistorySegmentView.OnHistorySegmentListener() {
            @Override
            public void segmentClick(int index) {
                HistoryReportActivity.this.historySegmentClick(index);
            }
        });
        segmentView.showTitles(new String[]{"上个月","近三个月","近六个月"});

        fetchData(0);
    }

    @Override
    protected void onResume() {
        // The first resume comes right after creation and sets no transition. Each later resume,
        // such as returning from another screen, overrides it with slide_left_in and
        // slide_right_out.
        if(!isAnim){
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * The adapter is only notified when the list has rows. The list is only filled in the same
     * pass that creates the adapter, so the adapter is never null here.
     */
    private void historySegmentClick(int index){
        if(list.size()>0){
            list.clear();
            adapter.notifyDataSetChanged();
        }
        fetchData(index);
    }

    /**
     * Segment index 0 asks for LAST_REPORT_NUMBER 1 and index 1 asks for 3. Any other index asks
     * for 6. IS_DEFAULT 0 and REPORT_CATEGORY 2 are fixed. On failure the callback hands "" to
     * dataResponse, so the dialog is still cancelled on that path.
     */
    private void fetchData(int index){
        LoadingDialog.make(this).show();
        try {
            JSONObject jo = new JSONObject();
            jo.put("IS_DEFAULT",0);
            jo.put("REPORT_CATEGORY",2);
            if(index == 0){
                jo.put("LAST_REPORT_NUMBER",1);
            }else if(index == 1){
                jo.put("LAST_REPORT_NUMBER",3);
            }else {
                jo.put("LAST_REPORT_NUMBER",6);
            }
            HttpClient.getInstance(this).requestAsynPost("CustomerBalanceReportFilter", jo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    HistoryReportActivity.this.dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    HistoryReportActivity.this.dataResponse("");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty or unparseable response makes the JSONObject constructor throw. The catch then
     * shows the generic toast. A CODE other than success shows ERROR, or the generic text when
     * ERROR is empty. Entries sit under DATA then data. A missing DATA object throws in
     * optJSONArray and also ends in the catch.
     */
    private void dataResponse(String response){
        LoadingDialog.cancel();
        try {
            JSONObject jo = new JSONObject(response);
            int status = jo.optInt("CODE");
            if(status != ResponseCodeUtils.CODE_SUCCESS){
                String error = jo.optString("ERROR");
                if(TextUtils.isEmpty(error)) error = "服务繁忙";
                Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = jo.optJSONObject("DATA");
            JSONArray ary = data.optJSONArray("data");
            if(ary != null){
                for (int i=0; i<ary.length(); i++){
                    JSONObject obj = ary.optJSONObject(i);
                    RecordReport report = new RecordReport(obj);
                    list.add(report);
                }
                // The adapter is set on the ListView once, on the first response that carries an
                // array. Later responses only notify it of the appended rows.
                if(adapter == null){
                    adapter = new HistoryListAdapter();
                    listView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the activity's list field with no copy of its own. Any change to that list must be
     * followed by notifyDataSetChanged before the ListView redraws.
     */
    class HistoryListAdapter extends BaseAdapter{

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
            HistoryReportHold hold;
            // A new row view is inflated only when there is none to recycle. Its holder is kept in
            // the view tag, so recycled rows skip the findViewById lookups.
            if(convertView == null){
                convertView = View.inflate(HistoryReportActivity.this,R.layout.history_report_cell,null);
                hold = new HistoryReportHold(convertView);
                convertView.setTag(hold);
            }else {
                hold = (HistoryReportHold) convertView.getTag();
            }

            RecordReport report = list.get(position);
            // YEAR and MONTH are joined with 年, 月 and 月报 and no zero padding, so a MONTH of 5
            // reads …5月月报.
            String title = report.getYEAR()+"年"+report.getMONTH()+"月月报";
            hold.titleView.setText(title);
            hold.reportView.showReport(report);

            return convertView;
        }

        class HistoryReportHold{
            private TextView titleView;
            private IncomeReportView reportView;

            public HistoryReportHold(View view){
                titleView = view.findViewById(R.id.history_report_cell_title);
                reportView = view.findViewById(R.id.history_report_cell_report_view);
                // Set once per holder, since recycled rows keep the same IncomeReportView. The
                // value 2 is the same one sent as REPORT_CATEGORY in the request.
                reportView.setReportyType(2);
            }
        }
    }
}
