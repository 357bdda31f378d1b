/*
 * Collects a refund reason for one order and posts a refund request to the server. onCreate reads
 * the order passed in the launching Intent under "info", fills the labels through spanableStr, and
 * wires the background tap, the back button and the submit button. submitRefund checks the order
 * and the typed reason, shows a loading dialog, and sends a JSON payload built from the order and
 * each of its detail lines. Both server callbacks end in refundReponse, which closes the dialog
 * and then either shows a failure toast or finishes with result code 100.
 */
package com.priretec.goods.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundActivity extends AppCompatActivity {

    /**
     * Order read from the launching Intent in onCreate; it supplies both the displayed amount and
     * every field of the refund payload.
     */
    private OrderInfo info;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        // Tapping anywhere on the root layout dismisses the soft keyboard opened by the reason
        // field.
        LinearLayout layout = findViewById(R.id.refund_main_view);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenKeyBoard();
            }
        });

        Topbar topBar = findViewById(R.id.refund_top_view);
        topBar.setTitle("退款申请");
        // The left button closes the screen without setting a result; the right button does
        // nothing.
        topBar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                RefundActivity.this.finish();
            }

            @Override
            public void rightClick() {
            }
        });

        TextView typeText = findViewById(R.id.refund_text_type);
        typeText.setText(spanableStr(" * ", "申请服务 退款申请"));


        Intent intent = getIntent();
        info = intent.getParcelableExtra("info");
        TextView priceText = findViewById(R.id.refund_text_fee);
        priceText.setText(spanableStr(" * ", "退款金额：¥" + info.getTotalPrice()));

        editText = findViewById(R.id.refund_text_reason);
        // The hint uses the same two-tone styling, but with the two-character marker "* " instead
        // of the three-character " * ".
        SpannableString hint = spanableStr("* ", "请输入退款原因");
        editText.setHint(hint);

        TextView refundText = findViewById(R.id.refund_submit);
        refundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRefund();
            }
        });

    }

    /**
     * Joins s1 and s2, then paints s1 in #ee4f39 and s2 in #999999. Example: s1 " * " (length 3)
     * and s2 "申请服务 退款申请" (9 characters) give a 12-character string, with range 0–3 in the first
     * colour and 3–12 in the second.
     */
    private SpannableString spanableStr(String s1, String s2) {
        String content = s1 + s2;
        SpannableString span = new SpannableString(content);
        ForegroundColorSpan colorSpan0 = new ForegroundColorSpan(Color.parseColor("#ee4f39"));
        span.setSpan(colorSpan0, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
        span.setSpan(colorSpan1, s1.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void hiddenKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view in the window
        // holds focus.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    private void submitRefund() {

        hiddenKeyBoard();
        // These checks run before the loading dialog appears, so a missing order or an empty
        // reason only shows a toast and leaves no dialog to cancel.
        if (info == null) {
            Toast.makeText(this, "订单数据有误", Toast.LENGTH_SHORT).show();
            return;
        }
        String reason = editText.getText().toString();
        // TextUtils.isEmpty treats only a zero-length string as empty, so a reason made only of
        // spaces passes.
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, "请输入退款原因", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();

        try {
            JSONObject objet = new JSONObject();
            objet.put("ORDER_ID", info.getId());
            // REFUND_AMOUNT is the order's total price, so the request covers the whole order.
            objet.put("REFUND_AMOUNT", info.getTotalPrice());
            objet.put("REASON", reason);
            objet.put("STATUS",info.getStatus());
            objet.put("COVER", info.getCover());
            objet.put("STATUS_TEXT", info.getDisplayText());
            objet.put("ORDER_NO", info.getOrderNo());
            objet.put("STORE_ID", info.getStoreId());
            objet.put("STORE_NAME",info.getStoreName());
            objet.put("RECEIVER", info.getReceiver());
            objet.put("TEL_PHONE", info.getPhone());
            objet.put("PROVINCE", info.getProvince());
            objet.put("CITY", info.getCity());
            objet.put("COUNTY", info.getCounty());
            objet.put("ADDRESS",info.getAddress());

            JSONArray array = new JSONArray();
            // Adds one entry per order detail, with its full quantity as REFUND_QTY; PRICE and
            // UNIT_PRICE both carry the detail's price.
            for (int i = 0; i < info.getDetialList().size(); i++) {
                OrderDetailInfo detailInfo = info.getDetialList().get(i);

                JSONObject detailJson = new JSONObject();
                detailJson.put("PROD_ID",detailInfo.getClsId());
                detailJson.put("REFUND_QTY",detailInfo.getQty());
                detailJson.put("PRICE", detailInfo.getPrice());
                detailJson.put("UNIT_PRICE",detailInfo.getPrice());
                detailJson.put("PRODUCT_NAME",detailInfo.getName());
                detailJson.put("PRODUCT_COVER",detailInfo.getCover());

                array.put(detailJson);
            }
            objet.put("REFUND_DETAILS",array);

            // Both callbacks go to refundReponse. The failure path passes an empty string, which
            // does not parse as JSON, so it ends in the failure toast and errorMsg is never shown.
            HttpClient.getInstance(this).requestAsyn("RefundAdd", HttpClient.TYPE_POST_JOSN, objet, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String response) {
                    refundReponse(response);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    refundReponse("");
                }
            });

        } catch (Exception e) {
            // Any exception thrown while building or sending the request closes the dialog here,
            // because no callback will run to close it.
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading dialog first, so it is gone on every outcome. optInt reads a missing CODE
     * as 0 instead of throwing. Any CODE other than CODE_SUCCESS, and any response that does not
     * parse, gives the same failure toast.
     */
    private void refundReponse(String response) {

        LoadingDialog.cancel();

        try {

            JSONObject json = new JSONObject(response);
            int code = json.optInt("CODE", 0);
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "退款成功", Toast.LENGTH_SHORT).show();
                // After the success toast the screen stays up for 1000 ms, then sets result code
                // 100 for the caller and finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RefundActivity.this.setResult(100);
                        finish();
                    }
                }, 1000);
            } else
                Toast.makeText(this, "退款失败，请稍后重试", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "退款失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
