package com.priretec.goods.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.priretec.goods.R;
import com.priretec.goods.WebViewActivity;
import com.priretec.goods.user.OrderDetailActivity;
import com.priretec.goods.user.OrderInfo;
import com.priretec.goods.user.RefundActivity;
import com.priretec.goods.webview.ReturnActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refunds and returns of one order line: the local pages return/index.html and detail.html in
 * WebViewActivity's after-sale mode. No page script runs here, so the tests hand the WebView client
 * the protocol:// addresses the pages load and read the javascript: calls the screen answers with.
 */
public class AfterSaleTest extends OrderTestCase {

    private static WebView web(WebViewActivity a) {
        // Only direct children of web_view_layout are searched; when no WebView is among them, the
        // test fails with "no page loaded".
        ViewGroup root = a.findViewById(R.id.web_view_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no page loaded");
    }

    /** What the page would do: load protocol://host?key=value... */
    private static void page(WebViewActivity a, String host, String... kv) throws InterruptedException {
        Uri.Builder b = new Uri.Builder().scheme("protocol").authority(host);
        for (int i = 0; i < kv.length; i += 2) {
            b.appendQueryParameter(kv[i], kv[i + 1]);
        }
        WebView w = web(a);
        // The assertion requires the client to take over the address, so a host the screen does
        // not handle fails here.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, b.build().toString()));
        // Lets the requests and the answering javascript call started by this address finish.
        settle();
    }

    /** Waits for the screen's next javascript: call to the page starting with this text. */
    private static String js(WebViewActivity a, String start) throws InterruptedException {
        // String.valueOf turns a null URL into "null", so polling before any load keeps waiting
        // instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(web(a)).getLastLoadedUrl()).startsWith("javascript:" + start));
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** Detail of the order with this product, from the Mine tab's list, then its line's after-sale label. */
    private WebViewActivity afterSale(String product, String label) throws Exception {
        // Two hops: the detail's label starts ReturnActivity, which starts WebViewActivity.
        OrderDetailActivity detail = detail(orderList(), product);
        click(detail, label);
        ReturnActivity forward = next(detail, ReturnActivity.class);
        return next(forward, WebViewActivity.class);
    }

    /** Applies for a refund (or return) of the user's order line with this product, as the pages do. */
    private void apply(String product, boolean refund) throws Exception {
        // Scans every line of the orders returned for "-1" and applies for the first line whose
        // NAME matches.
        JSONArray all = orders("-1");
        for (int i = 0; i < all.length(); i++) {
            JSONArray lines = all.getJSONObject(i).getJSONArray("ORDER_DETAILS");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject l = lines.getJSONObject(j);
                if (l.getString("NAME").equals(product)) {
                    JSONObject d = json("ORDER_DETAIL_ID", l.get("ID"), "PROD_ID", l.get("PROD_ID"), "RETURN_QTY", 1);
                    // The flag picks the endpoint, the reason and the details key together;
                    // anything but CODE 200 fails the setup.
                    assertEquals(200, post(refund ? "RefundAdd" : "ReturnAdd", json("ORDER_ID", all.getJSONObject(i).get("ID"), "REASON",
                            refund ? "不想要了" : "尺码不合适", refund ? "REFUND_DETAILS" : "RETURN_DETAILS", d, "APPLICATION_PICS", new JSONArray())).getInt("CODE"));
                    return;
                }
            }
        }
        throw new AssertionError("no line " + product);
    }

    private OrderRefundActivity saleList() throws Exception {
        com.priretec.goods.MainActivity main = mainTab(4);
        ((ViewGroup) main.findViewById(R.id.personal_order_item_wrap)).getChildAt(4).performClick();
        return next(main, OrderRefundActivity.class);
    }

    private static View saleRows(OrderRefundActivity list) {
        // Laid out first so the recycler has bound its rows before they are searched.
        layout(list);
        return list.findViewById(R.id.order_refund_recycle_view);
    }

    /** The after-sale page of the list's row with this status text. */
    private WebViewActivity salePage(OrderRefundActivity list, String status) throws Exception {
        View row = shown(saleRows(list), status);
        // Climbs to the RecyclerView's direct child and clicks that row, not the status text
        // inside it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ReturnActivity forward = next(list, ReturnActivity.class);
        return next(forward, WebViewActivity.class);
    }

    private JSONArray records() throws Exception {
        // Page 0, size 20, newest first: after a refund and then a return, index 0 is the return.
        return page("PostSaleFilter", 0, 20, json()).getJSONArray("DATA");
    }

    @Test
    public void refundOneLineFromTheOrderDetail() throws Exception {
        login("13800000001");
        WebViewActivity form = afterSale("亚麻短袖衬衫", "退款");
        String url = shadowOf(web(form)).getLastLoadedUrl();
        // The form loads return/index.html with the product name as its first query value.
        assertTrue(url, url.startsWith("file:///android_asset/return/index.html?name=亚麻短袖衬衫&"));

        page(form, "featchReason", "code", "refund");
        assertTrue(js(form, "updateRefoundReason(").contains("不想要了"));
        // An error code only makes the screen show the param text as a toast.
        page(form, "goSubmit", "code", "error", "param", "请选择退款原因");
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        page(form, "goSubmit", "code", "submit", "param", json("isRefund", 1, "reason", "不想要了", "describe", "买重了", "isModify", 0).toString());
        // The same screen that showed the form answers a submit with its result page.
        assertTrue(js(form, "goResult(").contains("result=提交成功"));
        page(form, "goBack", "param", "result");
        assertTrue(form.isFinishing());
        // goBack finishes the form with result code 100.
        assertEquals(100, shadowOf(form).getResultCode());

        JSONObject record = records().getJSONObject(0);
        assertEquals(1, record.getInt("IS_REFUND"));
        assertEquals("不想要了", record.getString("REASON"));
        assertEquals("买重了", record.getString("REMARK"));
        // STATUS 0 is the new application, which the list shows as 申请中.
        assertEquals(0, record.getInt("STATUS"));
    }

    @Test
    public void returnOfOneLineIsForThatLinesAmount() throws Exception {
        login("13800000001");
        // The line's "退款" label opens the form for returns too; isRefund 0 in the submit makes it
        // a return.
        WebViewActivity form = afterSale("休闲直筒长裤", "退款");
        page(form, "goSubmit", "code", "submit", "param", json("isRefund", 0, "reason", "尺码不合适", "describe", "",
                "isModify", 0, "image", json()).toString());
        assertTrue(js(form, "goResult(").contains("type=0,"));
        // A return covers only that line, so AMOUNT is the line's 199.0, and the detail page later
        // gets it as fee.
        assertEquals(199.0, records().getJSONObject(0).getDouble("AMOUNT"), 0.001);
        WebViewActivity page = salePage(saleList(), "退货状态：申请中");
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("&fee=199.0&"));
    }

    @Test
    public void afterSalesListCancelsAnApplication() throws Exception {
        login("13800000001");
        apply("亚麻短袖衬衫", true);
        apply("休闲直筒长裤", false);
        OrderRefundActivity list = saleList();
        // Each fresh application shows its own cancel button on the list.
        assertTrue(shown(saleRows(list), "取消退款") != null && shown(saleRows(list), "取消退货") != null);

        click(list, "取消退货");
        confirm();
        // Cancelling the return sets its STATUS to 9, and the row shows 已撤销 and loses its button.
        assertTrue(shown(saleRows(list), "退货状态：已撤销") != null);
        assertTrue(shown(saleRows(list), "取消退货") == null);
        assertEquals(9, records().getJSONObject(0).getInt("STATUS"));
        // Index 1 is the older refund, which the cancel leaves at 0.
        assertEquals(0, records().getJSONObject(1).getInt("STATUS"));

        WebViewActivity page = salePage(list, "退款状态：申请中");
        String url = shadowOf(web(page)).getLastLoadedUrl();
        // Opening a record loads detail.html with the product name and its status.
        assertTrue(url, url.startsWith("file:///android_asset/return/detail.html?name=亚麻短袖衬衫&") && url.contains("&status=0&"));
    }

    @Test
    public void applicationPageShowsHistoryModifiesAndCancels() throws Exception {
        login("13800000001");
        apply("亚麻短袖衬衫", true);
        WebViewActivity page = salePage(saleList(), "退款状态：申请中");

        page(page, "saleOperate", "code", "history");
        assertTrue(js(page, "updateHistory(").contains("用户提交了退款申请，原因：不想要了"));
        page(page, "saleOperate", "code", "modify");
        // The modify answer hands the page the stored reason, so the form opens filled in.
        assertTrue(js(page, "jumpModify(").contains("\"reason\":\"不想要了\""));
        // isModify 1 changes the existing record instead of adding a second one.
        page(page, "goSubmit", "code", "submit", "param", json("isRefund", 1, "reason", "拍错了", "describe", "", "isModify", 1).toString());
        assertTrue(js(page, "goResult(").contains("result=更改成功"));
        assertEquals("拍错了", records().getJSONObject(0).getString("REASON"));

        page(page, "saleOperate", "code", "cancel");
        assertTrue(js(page, "goResult(").contains("type=2,"));
        assertEquals(9, records().getJSONObject(0).getInt("STATUS"));
        // Cancelling a refund puts its order line's STATE back to 1.
        assertEquals(1, orders("3").getJSONObject(0).getJSONArray("ORDER_DETAILS").getJSONObject(0).getInt("STATE"));
    }

    @Test
    public void returnWithAPhotoThenItsWaybill() throws Exception {
        login("13800000001");
        // A picked photo needs storage permission, granted before the form opens.
        Uri photo = photos(Color.BLUE).get(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity form = afterSale("休闲直筒长裤", "退款");
        page(form, "featchReason", "code", "return");
        assertTrue(js(form, "updateRefoundReason(").contains("尺码不合适"));

        page(form, "uploadImage", "param", "0");
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // The source dialog's second item starts an ACTION_PICK for a result; that result is fed
        // back with the prepared photo.
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The regex keeps everything after "url=" up to the closing ") of the updateImage call.
        String url = js(form, "updateImage(\"id=0,url=").replaceAll(".*url=(.*)\"\\)$", "$1");
        // The photo was uploaded to the test server, which serves it back as a PNG.
        assertTrue(url, url.startsWith(server.url() + "/files/"));
        assertEquals("image/png", new URL(url).openConnection().getContentType());

        page(form, "goSubmit", "code", "submit", "param", json("isRefund", 0, "reason", "尺码不合适", "describe", "偏小",
                "isModify", 0, "image", json("0", json("FILE_PATH", url))).toString());
        assertTrue(js(form, "goResult(").contains("type=0,"));
        JSONObject record = records().getJSONObject(0);
        assertEquals(0, record.getInt("IS_REFUND"));
        assertEquals(url, record.getJSONArray("APPLICATION_PICS").getJSONObject(0).getString("FILE_PATH"));

        WebViewActivity page = salePage(saleList(), "退货状态：申请中");
        page(page, "saleOperate", "code", "express");
        // The express answer reuses updateRefoundReason to list the couriers.
        assertTrue(js(page, "updateRefoundReason(").contains("顺丰速运"));
        page(page, "goSubmit", "code", "express", "param", json("expressId", 1, "expressName", "顺丰速运", "expressNum", "SF5566",
                "phone", "13800000001", "describe", "").toString());
        assertTrue(js(page, "goResult(").contains("type=3,"));
        // Submitting a waybill answers with type 3 and sets STATUS to 3.
        assertEquals(3, records().getJSONObject(0).getInt("STATUS"));

        page = salePage(saleList(), "退货状态：已寄回，待商家收货");
        // The detail page of the returned item gets the courier name and number in its address.
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("&expressName=顺丰速运&expressNum=SF5566&"));
        page(page, "saleOperate", "code", "expressFilter");
        assertTrue(js(page, "updateExpressInfo(").contains("expressId=1,name=顺丰速运,num=SF5566,"));
    }

    @Test
    public void anAgreedReturnTakesItsWaybill() throws Exception {
        login("13800000001");
        apply("休闲直筒长裤", false);
        // the merchant agrees: detail.html offers 填写快递单 from status 2 on
        table("afterSales").get(0).fluentPut("STATUS", 2).fluentPut("RETURN_STATUS_TEXT", "商家已同意");
        WebViewActivity page = salePage(saleList(), "退货状态：商家已同意");
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("&status=2&"));
        // From status 2 the waybill can be sent without first asking for the courier list.
        page(page, "goSubmit", "code", "express", "param", json("expressId", 2, "expressName", "中通快递", "expressNum", "ZT123",
                "phone", "13800000001", "describe", "").toString());
        assertTrue(js(page, "goResult(").contains("type=3,"));
        assertEquals("ZT123", records().getJSONObject(0).getJSONArray("EXPRESS_INFO_LIST").getJSONObject(0).getString("EXPRESS_NO"));
    }

    /**
     * RefundActivity as OrderDetailActivity opens it for its action 11 (extra "info"); no button
     * of the detail sends that action, so nothing in the running app reaches it.
     */
    @Test
    public void refundAWholePaidOrder() throws Exception {
        login("13800000002");
        // The second order of the paid list, whose whole total is refunded.
        JSONObject paid = orders("2").getJSONObject(1);
        Intent intent = new Intent().putExtra("info", new OrderInfo(paid));
        RefundActivity refund = start(RefundActivity.class, intent);
        click(refund, "提交");
        // An empty reason only shows the toast; no record is added.
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.refund_text_reason)).setText("不想要了");
        click(refund, "提交");
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        // The screen finishes after a delay, so the clock is moved on before checking.
        advance(1000);
        assertTrue(refund.isFinishing());
        assertEquals(100, shadowOf(refund).getResultCode());
        JSONObject record = records().getJSONObject(0);
        assertEquals(paid.getString("ORDER_NO"), record.getString("ORDER_NO"));
        // A whole-order refund's AMOUNT is the order's total price.
        assertEquals(paid.getDouble("ORDER_TOTAL_PRICE"), record.getDouble("AMOUNT"), 0.001);
        // The refunded order's first line is now in STATE 2.
        assertEquals(2, order(paid.getString("ORDER_NO")).getJSONArray("ORDER_DETAILS").getJSONObject(0).getInt("STATE"));

        refund = start(RefundActivity.class, intent);
        ((EditText) refund.findViewById(R.id.refund_text_reason)).setText("不想要了");
        click(refund, "提交");
        // A second refund of the same order fails, and the record count stays at 1.
        assertEquals("退款失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().length());
    }
}
