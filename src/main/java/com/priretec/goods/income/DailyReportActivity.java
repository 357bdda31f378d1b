/*
 * Shows one day's income report. It starts from a RecordReport passed in the Intent, and the
 * calendar icon lays a DailyCalendarView over the frame layout. Confirming a day sends a POST with
 * that year, month and day, and the first report in the reply is shown in IncomeReportView with a
 * month-day label. The overlay is removed on cancel as well as confirm, and the loading dialog
 * opened before each request is closed when the reply is handled.
 */
package com.priretec.goods.income;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.haibin.calendarview.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReportActivity extends AppCompatActivity {

    /**
     * Becomes true after the first onResume, so the slide transition is only applied on later
     * resumes.
     */
    private boolean          isAnim = false;

    private TextView         timeView;
    private IncomeReportView reportView;
    private DailyCalendarView        calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);

        
        Topbar  topbar = (Topbar) findViewById(R.id.daily_report_top_view);
        topbar.setTitle("日报数据");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        timeView = (TextView) findViewById(R.id.daily_report_daily_time);

        ImageView iconView = (ImageView) findViewById(R.id.daily_report_daily_icon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCalendar();
            }
        });

        reportView = (IncomeReportView) findViewById(R.id.daily_report_daily_view);
        // The same value 1 is sent as REPORT_CATEGORY in fetchReport.
        reportView.setReportyType(1);

        Intent intent = getIntent();
        // Without the extra, the report view and date label keep their layout content until a day
        // is confirmed.
        if (intent.hasExtra("daily")) {
            RecordReport report = intent.getParcelableExtra("daily");
            reportView.showReport(report);

            String time = report.getMONTH() + "月" + report.getDAY() + "日";
            timeView.setText(time);
        }


    }

    @Override
    protected void onResume() {
        // skip the transition on first resume
        if (!isAnim){
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }

        super.onResume();
    }

    private void tapCalendar() {
        // The field keeps the overlay so that removeCalendarView can detach the same instance.
        calendarView = new DailyCalendarView(this);
        FrameLayout  layout = (FrameLayout) findViewById(R.id.daily_report_frame_layout);
        layout.addView(calendarView);

        calendarView.setOnDailyCalendarListener(new DailyCalendarView.OnDailyCalendarListener() {
            @Override
            public void dailyCalendarClick(int tag, Calendar calendar) {
                // A null calendar means cancel, so only confirm starts a request, and the overlay
                // is removed in both cases.
                if (calendar != null) {
                    fetchReport(calendar.getYear(),calendar.getMonth(),calendar.getDay());
                }

                removeCalendarView();
            }
        });
    }


    private void removeCalendarView() {
        FrameLayout  layout = (FrameLayout) findViewById(R.id.daily_report_frame_layout);
        layout.removeView(calendarView);

        // Dropping the field lets the detached overlay be collected.
        calendarView = null;
    }


    private void fetchReport(int year,int month,int day) {
        // This dialog is closed in reportResponse, which both the success and failure callbacks
        // call.
        LoadingDialog.make(this).show();

        try {
            JSONObject  json = new JSONObject();
            // Payload keys the report filter endpoint reads: IS_DEFAULT 0 together with an
            // explicit YEAR, MONTH and DAY.
            json.put("IS_DEFAULT",0);
            json.put("REPORT_CATEGORY",1);
            json.put("YEAR",year);
            json.put("MONTH",month);
            json.put("DAY",day);

            HttpClient.getInstance(this).requestAsynPost("CustomerBalanceReportFilter", json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    reportResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failure is passed on as "", which new JSONObject rejects, so it ends in
                    // the generic busy toast.
                    reportResponse("");
                }
            });
        } catch (Exception e) {
            // A failure while building the payload is only logged.
            e.printStackTrace();
        }
    }

    private void reportResponse(String result) {
        LoadingDialog.cancel();

        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("CODE");
            // On success a missing DATA object makes data null, and the next line then throws,
            // which also ends in the busy toast.
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                JSONObject data = json.optJSONObject("DATA");
                JSONArray array = data.optJSONArray("data");
                // An empty or missing array leaves the current report and label unchanged, with no
                // message shown.
                if (array != null && array.length() > 0){
                    JSONObject jsonObject = array.getJSONObject(0);
                    RecordReport report = new RecordReport(jsonObject);
                    reportView.showReport(report);

                    String time = report.getMONTH() + "月" + report.getDAY() + "日";
                    timeView.setText(time);
                }
            }else {
                // Any other code shows the server's ERROR text, or the generic busy text when it
                // is empty.
                String msg = json.optString("ERROR");

                Toast.makeText(this, TextUtils.isEmpty(msg) ? "服务繁忙" : msg, Toast.LENGTH_SHORT).show();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a failed request, unparsable replies and a missing DATA object.
            Toast.makeText(DailyReportActivity.this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }
}
