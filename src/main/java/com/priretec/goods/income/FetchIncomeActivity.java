/*
 * Runs a withdrawal screen that pays the user's balance out to a saved account of card type "ZFB".
 * On create it loads the saved account (CustomerCardFilter) and the minimum amount (PreloadFilter,
 * retried until it succeeds). On every resume it reloads the balance (CustomerAccountFilter). The
 * three text fields recolour the submit button through checkSubmit. Submitting checks the input
 * again in applyFetch, then either applies at once (CustomerAccountApplyAdd) or first stores the
 * account (CustomerCardAdd) and applies from its response. The fields bankInfo, bottomBonus and
 * validAmount carry the server results between these steps.
 */
package com.priretec.goods.income;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.module.bank.bean.BankInfoBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchIncomeActivity extends AppCompatActivity {

    private EditText fetchAmountView;
    private EditText realNameView;
    private EditText accountView;
    private TextView submitView;
    private TextView validFeeView;
    private TextView limitView;
    /**
     * Saved "ZFB" account from cardResponse or bindResponse; null until one arrives, which makes
     * applyFetch bind an account before applying.
     */
    private BankInfoBean bankInfo;
    /**
     * Minimum withdrawal amount; stays 0 until PreloadFilter returns a positive
     * COMMISSION_THRESHOLD, and applyFetch refuses to submit while it is 0.
     */
    private double bottomBonus;
    /**
     * Withdrawable balance from TOTAL_CASH_AMOUNT; 0 until the first balance response, so
     * checkSubmit treats any positive amount typed before then as too large.
     */
    private double validAmount;
    /**
     * False only until the first onResume, so the slide-back transition plays on later resumes but
     * not when the screen first opens.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_income);

        Topbar topbar = findViewById(R.id.fetch_income_bar);
        topbar.setTitle("提现");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        fetchAmountView = findViewById(R.id.fetch_income_amount_view);
        fetchAmountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke, and also when cardResponse, bindResponse or the
                // "fetch all" button set the text programmatically.
                checkSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validFeeView = findViewById(R.id.fetch_income_valid_fee);
        TextView allView = findViewById(R.id.fetch_income_fetch_all);
        allView.setOnClickListener(listener);
        TextView historyView = findViewById(R.id.fetch_income_history_view);
        historyView.setOnClickListener(listener);

        realNameView = findViewById(R.id.fetch_income_real_name);
        realNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountView = findViewById(R.id.fetch_income_alipay_account);
        accountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        limitView = findViewById(R.id.fetch_income_limit_amount);

        submitView = findViewById(R.id.fetch_income_submit_view);
        submitView.setText("立即提现");
        submitView.setOnClickListener(listener);

        // Placeholder until amountResponse writes the real balance.
        validFeeView.setText("可提现金额:¥0.00");

        // Both requests run in the background and finish in either order; each one only fills its
        // own fields.
        fetchCard();
        fetchBouns();
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate, so there is no screen to slide back from yet.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }

        super.onResume();
        // Runs on every resume, so the balance is current again after returning from the record
        // screen.
        fetchAmount();
    }

    //获取用户银行卡信息
    private void fetchCard(){
        try {
            JSONObject object = new JSONObject();
            // Lists the user's saved cards; cardResponse keeps only a "ZFB" entry.
            object.put("CUSTOMER_USER_ID", UserInfo.instance().getUserId());

            HttpClient.getInstance(this).requestAsynPost("CustomerCardFilter", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    cardResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cardResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }

            JSONArray array = object.optJSONArray("DATA");
            if (array == null || array.length() <=0 ) {
                return;
            }

            // The first entry with CARD_TYPE "ZFB" wins; later ones are ignored because of the
            // break.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String cardType = jsonObject.optString("CARD_TYPE");
                if (!cardType.equals("ZFB")) {
                    continue;
                }

                bankInfo = JSON.parseObject(jsonObject.toString(), BankInfoBean.class);
                // Filling the fields fires their watchers, so checkSubmit recolours the button
                // with the loaded values.
                realNameView.setText(bankInfo.getCARD_NAME());
                accountView.setText(bankInfo.getCARD_NO());
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchBouns() {
        // Sent with no body; the reply carries the distribution rules that hold the minimum
        // withdrawal.
        HttpClient.getInstance(this).requestAsynPost("PreloadFilter", null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                bounsResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    private void bounsResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                // Any non-success code schedules the same request again one second later, with no
                // limit on the number of tries.
                new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        fetchBouns();
                    }
                }, 1000);
                return;
            }
            JSONObject dataObject = object.optJSONObject("DATA");
            // DISTRIBUTION_RULES is a string holding a JSON array of Key/Value objects, so it is
            // parsed again below.
            String boundsRole = dataObject.optString("DISTRIBUTION_RULES");
            if (TextUtils.isEmpty(boundsRole)) {
                return;
            }
            JSONArray array = new JSONArray(boundsRole);
            if (array.length() == 0) {
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String keyStr = jsonObject.optString("Key","");
                // Only the COMMISSION_THRESHOLD entry is used. A missing or non-positive Value
                // leaves bottomBonus at 0, which blocks applyFetch.
                if (keyStr.equals("COMMISSION_THRESHOLD")) {
                    double blockValue = jsonObject.optDouble("Value", 0);
                    if (blockValue > 0) {
                        bottomBonus = blockValue;

                        String limitStr = "最小提现金额为"+ MallUtil.doubleToString(bottomBonus) +"元";
                        limitView.setText(limitStr);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取账户余额信息
    private void fetchAmount(){
        // The dialog is closed in amountResponse, which runs on success and on failure alike.
        LoadingDialog.make(this).show();

        try {
            JSONObject object = new JSONObject();
            object.put("CUSTOMER_USER_ID", UserInfo.instance().getUserId());
            // Sent as 1 together with the user id.
            object.put("SUPPRESS_PROFILE", 1);

            HttpClient.getInstance(this).requestAsynPost("CustomerAccountFilter", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    amountResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Passing "" makes the JSONObject constructor throw, so the catch in
                    // amountResponse closes the dialog and shows the busy toast.
                    amountResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void amountResponse(String response){
        LoadingDialog.cancel();

        try {
            JSONObject object = new JSONObject(response);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                String errStr = object.optString("ERROR");
                if (TextUtils.isEmpty(errStr)) {
                    errStr = "服务繁忙";
                }

                Toast.makeText(this,errStr, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray array = object.optJSONArray("DATA");
            if (array == null || array.length() <= 0) {
                return;
            }
            // Only the first account in DATA is read. An empty list leaves validAmount and its
            // label unchanged.
            JSONObject jsonObject = array.optJSONObject(0);
            // optDouble without a default gives NaN when the key is missing, and then every typed
            // amount fails the range checks.
            validAmount = jsonObject.optDouble("TOTAL_CASH_AMOUNT");
            String amountStr = "可提现金额:¥" + MallUtil.doubleToString(validAmount);
            validFeeView.setText(amountStr);
        } catch (Exception e) {
            Toast.makeText(this,"服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //绑定账号
    private void bindAccount(){
        // On success this dialog stays open through bindResponse and applyRequest(false), and
        // applyResponse closes it.
        LoadingDialog.make(this).show();

        try {
            JSONObject object = new JSONObject();
            // With a saved account its ID is sent along, so the request carries the existing
            // record's id rather than none.
            if (bankInfo != null) {
                object.put("ID", bankInfo.getID());
            }
            object.put("CUSTOMER_USER_ID",UserInfo.instance().getUserId());
            object.put("CARD_TYPE","ZFB");
            object.put("BANK_NAME","支付宝");
            // Name and account are taken from the fields as typed, which may differ from the saved
            // bankInfo.
            object.put("CARD_NAME",realNameView.getText().toString());
            object.put("CARD_NO",accountView.getText().toString());

            HttpClient.getInstance(this).requestAsynPost("CustomerCardAdd", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    bindResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    bindResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                // Every failure branch in this method closes the dialog itself, because
                // applyResponse never runs on those paths.
                LoadingDialog.cancel();

                String errStr = object.optString("ERROR");
                if (TextUtils.isEmpty(errStr)) {
                    errStr = "提现账号上传失败";
                }
                Toast.makeText(this,errStr, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray array = object.optJSONArray("DATA");
            // The reply's card list is scanned the same way as in cardResponse, and the first
            // "ZFB" entry replaces bankInfo.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    String cardType = jsonObject.optString("CARD_TYPE");
                    if (!cardType.equals("ZFB")) {
                        continue;
                    }

                    bankInfo = JSON.parseObject(jsonObject.toString(), BankInfoBean.class);
                    realNameView.setText(bankInfo.getCARD_NAME());
                    accountView.setText(bankInfo.getCARD_NO());
                    break;
                }
            }

            // The withdrawal goes ahead whenever bankInfo is non-null after the scan. That
            // includes a value kept from an earlier load when the reply had no "ZFB" entry.
            if (bankInfo != null) {
                applyRequest(false);
            } else {
                LoadingDialog.cancel();
                Toast.makeText(this,"提现账号上传失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LoadingDialog.cancel();
            Toast.makeText(this,"提现账号上传失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //申请提现
    private void applyRequest(boolean showLoading) {
        // showLoading is true when called directly from applyFetch. It is false when chained from
        // bindResponse, which already opened the dialog. bankInfo must be set before this runs.
        if (showLoading) {
            LoadingDialog.make(this).show();
        }
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CUSTOMER_ID",UserInfo.instance().getUserId());
            // Sends bankInfo's ID, so a null bankInfo would throw here and only be printed,
            // leaving the dialog open.
            jsonObject.put("CARD_ID",bankInfo.getID());
            // The amount is sent as the raw text from the field, not as the parsed double.
            jsonObject.put("AMOUNT",fetchAmountView.getText().toString());
            array.put(jsonObject);
            // The server takes a list of applications; this sends a list of exactly one.
            object.put("param_array",array);

            HttpClient.getInstance(this).requestAsynPost("CustomerAccountApplyAdd", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    applyResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    applyResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void applyResponse(String response) {
        // Closes the dialog opened either by applyRequest(true) or by bindAccount.
        LoadingDialog.cancel();

        try {
            JSONObject object = new JSONObject(response);
            int respCode = object.optInt("CODE");
            if (respCode != ResponseCodeUtils.CODE_SUCCESS) {
                String errStr = object.optString("ERROR");
                if (TextUtils.isEmpty(errStr)) {
                    errStr = "服务繁忙";
                }

                Toast.makeText(this,errStr, Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);// 推出对话框
            alertDialog.setTitle("提示");
            alertDialog.setMessage("提现提交成功");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming leaves this screen for the record list, and finish(true) removes
                    // this screen from the back stack.
                    jumpRecord(true);
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(this,"服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Only changes the button's background. Clicks are never blocked, so applyFetch must repeat
     * every check itself.
     */
    private void checkSubmit() {
        // Example with validAmount 100 and bottomBonus 10: typing 50 with both name and account
        // filled gives the red button; 5 gives the grey one silently; 150 gives grey plus a toast.
        Boolean isEnable = false;
        String valueStr = fetchAmountView.getText().toString();
        // a lone "." (all the decimal field lets through that is no number) is no amount yet
        if (!TextUtils.isEmpty(valueStr) && !valueStr.equals(".")) {
            double value = Double.parseDouble(valueStr);
            if (value > validAmount) {
                // The toast repeats on every keystroke while the amount stays above the balance.
                Toast.makeText(this,"提现金额超出可提现范围", Toast.LENGTH_SHORT).show();
            } else if (value >= bottomBonus) {
                if (!TextUtils.isEmpty(realNameView.getText().toString()) && !TextUtils.isEmpty(accountView.getText().toString()))  {
                    isEnable = true;
                }
            }
        }

        if (isEnable) {
            submitView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        } else {
            submitView.setBackground(getResources().getDrawable(R.drawable.corner_line_bg));
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fetch_income_fetch_all) {
                // Setting the text fires the amount watcher, so the button is recoloured for the
                // full balance.
                fetchAmountView.setText(MallUtil.doubleToString(validAmount));
            } else if (v.getId() == R.id.fetch_income_submit_view) {
                applyFetch();
            } else if (v.getId() == R.id.fetch_income_history_view) {
                jumpRecord(false);
            }
        }
    };

    /**
     * Each check below returns after its own toast, so only the first failing rule is reported.
     */
    private void applyFetch() {
        String valueStr = fetchAmountView.getText().toString();
        if (TextUtils.isEmpty(valueStr) || valueStr.equals(".")) {
            Toast.makeText(this,"请输入提现金额", Toast.LENGTH_SHORT).show();
            return;
        }

        // A threshold of 0 means PreloadFilter has not yet given a positive value, so withdrawing
        // is refused, using the same message as an amount that is too large.
        if (bottomBonus == 0) {
            Toast.makeText(this,"提现金额超出可提现范围", Toast.LENGTH_SHORT).show();
            return;
        }

        if (validAmount <= 0) {
            Toast.makeText(this,"提现金额超出可提现范围", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example with validAmount 100 and bottomBonus 10: 120 fails here, 8 fails the next check,
        // and 10 passes both because the minimum itself is allowed.
        double amount = Double.parseDouble(valueStr);
        if (amount > validAmount) {
            Toast.makeText(this,"提现金额超出可提现范围", Toast.LENGTH_SHORT).show();
            return;
        }

        if (amount < bottomBonus) {
            Toast.makeText(this,"最小提现额为:¥" + MallUtil.doubleToString(bottomBonus), Toast.LENGTH_SHORT).show();
            return;
        }

        String realName = realNameView.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(this,"请输入真实名称", Toast.LENGTH_SHORT).show();
            return;
        }

        String account = accountView.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this,"请输入支付宝账号", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no saved account, the typed one is stored first, and bindResponse then starts the
        // withdrawal.
        if (bankInfo == null) {
            bindAccount();
            return;
        }

        // Both fields still match the saved account, so the existing card ID can be used without
        // storing anything.
        if (realName.equals(bankInfo.getCARD_NAME()) && account.equals(bankInfo.getCARD_NO())) {
            applyRequest(true);
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);// 推出对话框
        alertDialog.setTitle("提示");
        alertDialog.setMessage("支付宝账号已经变更，是否提现到该账号？");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The changed name or account is stored under the existing ID before the
                // withdrawal is sent.
                bindAccount();
            }
        });
        // Cancelling does nothing, and the typed values stay in the fields.
        alertDialog.setNegativeButton("取消", null);
        alertDialog.show();
    }

    /**
     * Called with true after a successful submit so this screen closes, and with false from the
     * history link so the user can come back.
     */
    private void jumpRecord(boolean finish){
        Intent intent = new Intent(this, FetchRecordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

        if (finish) {
            finish();
        }
    }
}
