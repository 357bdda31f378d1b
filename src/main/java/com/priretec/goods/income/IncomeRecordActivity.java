/*
 * Shows the income record screen: IncomeRecordTopView with account totals on top, then report
 * sections appended to wrapView. Reports are fetched once in onCreate, while account totals are
 * fetched on every onResume, so they refresh when the user returns from a screen opened here. Top
 * view actions go through clickTop and report header links through itemClick; each opens the next
 * screen with a slide-in animation that onResume reverses on return.
 */
package com.priretec.goods.income;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeRecordActivity extends AppCompatActivity {

    private IncomeRecordTopView topView;
    private LinearLayout wrapView;
    private Boolean isAnim = false;
    /**
     * Set from the category 1 report in recordResponse and handed to DailyReportActivity by
     * itemClick.
     */
    private RecordReport dailyReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_record);

        wrapView = findViewById(R.id.income_record_wrap_view);
        topView = findViewById(R.id.income_record_top_view);
        topView.setOnTopViewListener(new IncomeRecordTopView.OnTopViewListener() {
            @Override
            public void incomeTopViewAction(int action) {
                clickTop(action);
            }
        });

        fetchRecord();
    }

    @Override
    protected void onResume() {
        if (!isAnim) {
            isAnim = true;
        } else {
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        fetchAccount();
    }

    /**
     * Builds a 50dp row (five times the 10dp padding) with a weighted title filling the left and a
     * tappable action label on the right. The tag is stored on the action view and read back on
     * click, so 10 opens the daily screen and any other value opens the history screen.
     */
    private void addReportHeaderView(String title, String action, int tag) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = MallUtil.dp2px(this, 10);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 5);
        wrapView.addView(linearLayout, rowParams);

        TextView titleView = new TextView(this);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.weight = 1;
        linearLayout.addView(titleView, titleParams);
        titleView.setText(title);

        TextView actionView = new TextView(this);
        actionView.setTextColor(getResources().getColor(R.color.horTextColor));
        actionView.setTextSize(14);
        actionView.setGravity(Gravity.CENTER);
        actionView.setTag(tag);
        actionView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(actionView, actionParams);
        actionView.setText(action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                itemClick(tag);
            }
        });
    }

    private void clickTop(int type) {
        // Action codes come from IncomeRecordTopView: 1 is back and 2 is detail, while 3 and the
        // unmatched code 0 both open FetchIncomeActivity.
        if (type == 1) {
            this.finish();
        } else if (type == 2) {
            Intent intent = new Intent(IncomeRecordActivity.this, IncomeDetailActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            Intent intent = new Intent(IncomeRecordActivity.this, FetchIncomeActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void itemClick(int type) {
        if (type == 10) {
            Intent intent = new Intent(IncomeRecordActivity.this, DailyReportActivity.class);
            // The daily header is added only after dailyReport is assigned, so this extra carries
            // that report; passing it through putExtra requires it to be Serializable or
            // Parcelable.
            intent.putExtra("daily", this.dailyReport);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            Intent intent = new Intent(IncomeRecordActivity.this, HistoryReportActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void fetchAccount() {
        // The dialog is cancelled in both the failure callback and accountResponse, so either
        // outcome closes it.
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("CUSTOMER_USER_ID", UserInfo.instance().getUserId());
            params.put("SUPPRESS_PROFILE", 1);
            HttpClient.getInstance(IncomeRecordActivity.this).requestAsynPost("CustomerAccountFilter", params,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            accountResponse(result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LoadingDialog.cancel();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void accountResponse(String result) {
        LoadingDialog.cancel();
        // A non-success CODE returns before the top view is touched, keeping its previous values,
        // while a parse error partway through still shows whatever was read, with the rest left at
        // 0.
        double total = 0.0, balance = 0.0, totalCash = 0.0, waitSettled = 0.0;
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }
            JSONArray dataArr = object.optJSONArray("DATA");
            // An empty account list still shows zero amounts
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject dataDic = dataArr.getJSONObject(0);
                totalCash = dataDic.optDouble("TOTAL_CASH_AMOUNT");
                total = dataDic.optDouble("TOTAL_AMOUNT");
                balance = dataDic.optDouble("BALANCE_AMOUNT");
                waitSettled = dataDic.optDouble("WAIT_SETTLED_AMOUNT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Argument order follows showIncome: TOTAL_CASH_AMOUNT goes to the large total, then
        // TOTAL_AMOUNT, BALANCE_AMOUNT and WAIT_SETTLED_AMOUNT fill the three columns.
        topView.showIncome(totalCash, total, balance, waitSettled);
    }

    /**
     * Called only from onCreate, so report sections are appended once and are not duplicated on
     * later resumes.
     */
    private void fetchRecord() {
        try {
            JSONObject params = new JSONObject();
            params.put("IS_DEFAULT", 1);
            HttpClient.getInstance(IncomeRecordActivity.this).requestAsynPost("CustomerBalanceReportFilter", params,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            recordResponse(result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // Failure reuses recordResponse with an empty body; the JSONObject
                            // constructor throws on it and the catch swallows that, so no sections
                            // are added.
                            recordResponse("");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }
            JSONObject dataObj = object.optJSONObject("DATA");
            JSONArray dataArr = dataObj.optJSONArray("data");
            // Two separate passes put the daily section above the monthly one whatever their order
            // in the response, and each pass stops at its first match, so at most one of each is
            // shown.
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject tempObj = dataArr.optJSONObject(i);
                if (tempObj.optInt("REPORT_CATEGORY") == 1) {
                    // Kept in a field so the header's action can later pass it to the daily
                    // screen.
                    this.dailyReport = new RecordReport(tempObj);
                    addReportHeaderView("昨日日报", "查看更多", 10);
                    IncomeReportView view = new IncomeReportView(this);
                    wrapView.addView(view);
                    view.setReportyType(this.dailyReport.getREPORT_CATEGORY());
                    view.showReport(this.dailyReport);
                    break;
                }
            }
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject tempObj = dataArr.optJSONObject(i);
                if (tempObj.optInt("REPORT_CATEGORY") == 2) {
                    RecordReport report = new RecordReport(tempObj);
                    addReportHeaderView("本月月报", "历史月报", 20);
                    IncomeReportView view = new IncomeReportView(this);
                    wrapView.addView(view);
                    view.setReportyType(report.getREPORT_CATEGORY());
                    view.showReport(report);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
