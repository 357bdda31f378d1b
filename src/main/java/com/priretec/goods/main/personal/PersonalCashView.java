/*
 * Builds the earnings panel. It inflates its layout, adds three tappable amount columns separated
 * by thin dividers, and shows zero amounts until updateCash fetches a profit overview and fills in
 * the total and the three period amounts. Every tappable view carries an Integer tag, and one
 * shared click handler passes that tag to the listener set by setOnCashListener. The show methods
 * write to view fields that initView assigns, so they only work after a constructor has run.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONObject;

public class PersonalCashView extends LinearLayout {

    /**
     * The three column amount views are assigned inside addItemView by its type argument, so they
     * stay null until initView has added all three columns.
     */
    private TextView dayView;
    private TextView monthView;
    private TextView lastMonthView;
    private TextView totalCashView;

    public interface OnCashListener {
        void personalCash(int type);
    }
    /**
     * This may be null; clicks are then dropped.
     */
    private OnCashListener listener;
    public void setOnCashListener(OnCashListener listener) {
        this.listener = listener;
    }

    /**
     * The tag is unboxed to an int, so every view using this handler must have an Integer tag set
     * before it can be tapped.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = (int) v.getTag();
            if (listener != null) listener.personalCash(type);
        }
    };

    public PersonalCashView(Context context) {
        super(context);
        initView();
    }

    public PersonalCashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.personal_cash_view,this,true);
        totalCashView = layoutView.findViewById(R.id.personal_cash_amount);
        // The listener receives these codes: 0 for the total, 10 for the fetch button, and 1 to 3
        // for the columns.
        totalCashView.setTag(0);
        totalCashView.setOnClickListener(handler);

        TextView fetchView = layoutView.findViewById(R.id.personal_cash_fetch_view);
        fetchView.setTag(10);
        fetchView.setOnClickListener(handler);

        LinearLayout itemWrapView = layoutView.findViewById(R.id.personal_cash_item_wrap);
        // Columns and dividers alternate, giving three columns with two lines between them. Types
        // 1, 2 and 3 decide which amount field each column fills.
        addItemView(itemWrapView,1);
        addSeprateLine(itemWrapView);
        addItemView(itemWrapView,2);
        addSeprateLine(itemWrapView);
        addItemView(itemWrapView,3);

        // Zeros are filled in so the panel is not blank before data arrives.
        showTotal(0);
        showCash(0,0,0);
    }

    /**
     * Each column is a vertical layout with width 0 and weight 1, so the three columns split the
     * wrap's width evenly. Its amount and description views split the column's height the same
     * way. Any type other than 1 or 2 becomes the last-month column.
     */
    private void addItemView(LinearLayout wrapView,int type) {
        LinearLayout columnLayout = new LinearLayout(getContext());
        columnLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        columnParams.weight = 1.0f;
        wrapView.addView(columnLayout, columnParams);
        columnLayout.setTag(type);
        columnLayout.setOnClickListener(handler);

        TextView amountView = new TextView(getContext());
        amountView.setTextColor(getResources().getColor(R.color.personal_cash_amount));
        amountView.setTextSize(14);
        amountView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        amountParams.weight = 1.0f;
        columnLayout.addView(amountView, amountParams);

        TextView descView = new TextView(getContext());
        descView.setTextColor(getResources().getColor(R.color.textNormal));
        descView.setTextSize(14);
        descView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        descParams.weight = 1.0f;
        columnLayout.addView(descView, descParams);

        if (type == 1) {
            dayView = amountView;
            descView.setText("今日预估收益");
        } else if (type == 2) {
            monthView = amountView;
            descView.setText("本月预估收益");
        } else {
            lastMonthView = amountView;
            descView.setText("上月结算");
        }
    }

    /**
     * The divider's width and its top and bottom insets all come from lineWidth. For example, if
     * dp2px returns 3, the line is 3px wide with 30px margins above and below.
     */
    private void addSeprateLine(LinearLayout wrapView) {
        TextView dividerView = new TextView(getContext());
        dividerView.setBackgroundColor(getResources().getColor(R.color.colorLine));
        int lineWidth = MallUtil.dp2px(getContext(), 1);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(lineWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams.setMargins(0,lineWidth*10,0,lineWidth*10);
        wrapView.addView(dividerView,dividerParams);
    }

    /**
     * A logged-out user sees zeros at once and no request is sent. Otherwise an async post with
     * the user id goes out, and both outcomes are handed to cashResponse. Exceptions thrown while
     * building the params are only printed.
     */
    public void updateCash() {
        if (!UserInfo.instance().isLogin()) {
            showTotal(0);
            showCash(0,0,0);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("USER_ID",UserInfo.instance().getUserId());

            HttpClient.ReqCallBack h_callback = new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    cashResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Failure passes an empty string, which cashResponse ignores, so the amounts
                    // already shown stay in place.
                    cashResponse("");
                }
            };
            HttpClient.getInstance(getContext()).requestAsynPost("ProfitOverviewFilter", params, h_callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views are left unchanged on empty text, on a CODE other than success, or on any
     * exception while parsing. Amount keys missing from DATA count as 0.
     */
    private void cashResponse(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) return;
            JSONObject dataObj = resultJson.optJSONObject("DATA");
            double totalAmount = dataObj.optDouble("TOTAL_AMOUNT",0);
            double todayAmount = dataObj.optDouble("TODAY_COMMISSION",0);
            double monthAmount = dataObj.optDouble("CURRENT_MONTH_COMMISSION",0);
            double lastAmount = dataObj.optDouble("LAST_MONTH_COMMISSION",0);
            showTotal(totalAmount);
            showCash(todayAmount,monthAmount,lastAmount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTotal(double amount) {
        // The currency sign is character 0, so the span over 0..1 shrinks only that sign to 12dp.
        // The number keeps the view's own text size.
        String myAmount = "¥" + MallUtil.doubleToString(amount);
        SpannableString spanString = new SpannableString(myAmount);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalCashView.setText(spanString);
    }

    private void showCash(double todayIncome, double monthIncome, double lastIncome) {
        String todayAmount = MallUtil.doubleToString(todayIncome);
        dayView.setText(todayAmount);
        String monthAmount = MallUtil.doubleToString(monthIncome);
        monthView.setText(monthAmount);
        String lastAmount = MallUtil.doubleToString(lastIncome);
        lastMonthView.setText(lastAmount);
    }

}
