/*
 * Has no screen of its own: it either forwards the given order and row to WebViewActivity at once,
 * or first resolves them from a detail id through two chained requests under a loading dialog.
 * Every path ends in finish, through openReturnPage after the forward or through fail after a
 * toast. detailId is set in onCreate and read again when the order's lines are searched.
 */
package com.priretec.goods.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.WebViewActivity;
import com.priretec.goods.user.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry of the after-sale (refund / return) screen for one order line. The screen itself is
 * WebViewActivity's after-sale mode, which needs the order ("order", an OrderInfo) and the line's
 * index ("row"). Callers that have them pass them on; callers that hold only an after-sale record
 * pass "ORDER_DETAIL_ID", and the order is looked up first: PostSaleFilter gives the record's
 * ORDER_ID, OrderFilter that order. The screen's result (100 after a finished operation) goes
 * straight back to the caller.
 */
public class ReturnActivity extends AppCompatActivity {

    /**
     * Parsed from the ORDER_DETAIL_ID extra; fetchOrder compares each order line's id with it.
     */
    private int detailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("order")) {
            openReturnPage((OrderInfo) intent.getParcelableExtra("order"), intent.getIntExtra("row", 0));
        } else {
            // The extra is a string; Integer.parseInt throws NumberFormatException when it is
            // missing or not a decimal number, before any request is made.
            detailId = Integer.parseInt(intent.getStringExtra("ORDER_DETAIL_ID"));
            fetchSaleRecord();
        }
    }

    private void openReturnPage(OrderInfo orderInfo, int row) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("order", orderInfo);
        intent.putExtra("row", row);
        // FORWARD_RESULT passes this activity's result target on to WebViewActivity, so its result
        // reaches the caller even though this activity finishes right away without an animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Shared end of every failed step: close the dialog, show the message, and finish without
     * setting a result.
     */
    private void fail(String errorMsg) {
        LoadingDialog.cancel();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void fetchSaleRecord() {
        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("ORDER_DETAIL_ID", detailId);
            HttpClient.getInstance(this).requestAsyn("PostSaleFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject rootJson = new JSONObject(result);
                        JSONArray records = rootJson.optJSONArray("DATA");
                        // A missing CODE reads as 0; a non-success code, a missing DATA array or
                        // an empty one all fail with the same message.
                        if (rootJson.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS || records == null || records.length() == 0) {
                            fail("数据获取失败，请稍后重试");
                            return;
                        }
                        // Only the first record is used; a record without ORDER_ID gives 0 through
                        // optInt, and that id is still queried.
                        fetchOrder(records.getJSONObject(0).optInt("ORDER_ID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fail("数据获取失败，请稍后重试");
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fail(errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            fail("数据获取失败，请稍后重试");
        }
    }

    /**
     * Opens the page on the order's line whose id is the detail id.
     */
    private void fetchOrder(int orderId) throws Exception {
        JSONObject params = new JSONObject();
        params.put("ID", orderId);
        HttpClient.getInstance(this).requestAsynPost("OrderFilter", params, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result).optJSONObject("DATA");
                    // A missing DATA or ORDER_LIST leaves orders null and falls through to fail.
                    JSONArray orders = data == null ? null : data.optJSONArray("ORDER_LIST");
                    if (orders != null && orders.length() > 0) {
                        OrderInfo orderInfo = new OrderInfo(orders.getJSONObject(0));
                        // Searches the first order's lines in order for the detail id; if the id
                        // sits on the second line, row 1 is opened.
                        for (int row = 0; row < orderInfo.getDetialList().size(); row++) {
                            if (orderInfo.getDetialList().get(row).getId() == detailId) {
                                // openReturnPage does not close the dialog, so it is cancelled
                                // here first.
                                LoadingDialog.cancel();
                                openReturnPage(orderInfo, row);
                                return;
                            }
                        }
                    }
                    fail("数据获取失败，请稍后重试");
                } catch (Exception e) {
                    e.printStackTrace();
                    fail("数据获取失败，请稍后重试");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                fail(errorMsg);
            }
        });
    }
}
