/*
 * Exercises the purchase path from MainActivity's cart tab through OrderConfirmActivity to
 * payment; the cart, receivers and coupons are set up by direct backend posts. The private helpers
 * open the cart tab, run checkout until the coupon row is filled, find list rows by text, and
 * drive the coupon WebView page by handing its client the URLs its script would load. Each test
 * compares what the screens show with the orders the backend records under filter 1, where
 * submitted orders stay after either payment route.
 */
package com.priretec.goods.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.user.AddressActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.priretec.goods.product.ProductTest.texts;
import static com.priretec.goods.product.ProductTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab, order confirmation and payment, which here always ends unpaid. */
public class CheckoutTest extends ShopTestCase {

    /**
     * Adds through the backend rather than the UI, and fails the test unless the call answers CODE
     * 200.
     */
    private void addToCart(int sku, int qty) throws Exception {
        assertEquals(200, post("CartAdd", json("PRODUCT_ID", sku, "QTY", qty)).getInt("CODE"));
    }

    /** The cart tab of MainActivity as the product page's cart icon opens it. */
    private MainActivity cartTab() throws Exception {
        // Saves the launch_guide state and sets tab tag 3 before starting MainActivity, which is
        // how it comes up on the cart tab.
        MallUtil.saveLaunchState(context, "launch_guide");
        UserInfo.instance().setTabBarTag(3);
        MainActivity main = start(MainActivity.class, null);
        // Runs the pending fragment transaction now, so the cart fragment's views, shopbag_list
        // among them, can be looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        texts(main.findViewById(R.id.shopbag_list));
        return main;
    }

    /** The list row showing the text. */
    private static View row(ListView list, String text) {
        // When no row holds the text, throws an AssertionError listing the list's texts.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Reads only the first 20 orders under the status filter; status "1" is where each newly
     * submitted order appears in these tests.
     */
    private JSONArray orders(String status) throws Exception {
        return page("OrderFilter", 0, 20, json("STATUS", status)).getJSONObject("DATA").getJSONArray("ORDER_LIST");
    }

    @Test
    public void cartGroupsByShopChangesQuantityDeletesAndSettles() throws Exception {
        login("13800000002");
        addToCart(10200, 1);
        addToCart(10500, 1);
        MainActivity main = cartTab();
        ListView list = main.findViewById(R.id.shopbag_list);
        List<String> shown = texts(list);
        for (String s : new String[]{"棉语旗舰店", "亚麻短袖衬衫", "木作家居馆", "珐琅铸铁汤锅"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The shirt and the pot together come to 398 on the cart screen.
        assertEquals("合计：¥398.00", texts(main.findViewById(R.id.shopbag_pay_price)).get(0));

        // two shirts reach the clothing promotion (199 off 20)
        row(list, "亚麻短袖衬衫").findViewById(R.id.shopbag_product_add).performClick();
        // Total 557 after the second shirt gives one shirt at 557 − 398 = 159. Two shirts make
        // 318, which is over the 199 threshold, so 20 comes off: 537.
        waitFor(() -> texts(main.findViewById(R.id.shopbag_pay_price)).contains("合计：¥537.00"));
        assertEquals("总额：¥557.00 折扣：¥20.00", texts(main.findViewById(R.id.shopbag_total_price)).get(0));
        // cart() reports each sku with its quantity as the backend holds it after the change.
        assertEquals(List.of("10200 x2", "10500 x1"), cart());

        row(list, "珐琅铸铁汤锅").findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the list to redraw without the pot, then checks that the backend cart lost it
        // too.
        waitFor(() -> texts(list).contains("亚麻短袖衬衫") && !texts(list).contains("珐琅铸铁汤锅"));
        assertEquals(List.of("10200 x2"), cart());

        main.findViewById(R.id.shopbag_settle_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getParcelableArrayListExtra("settle").size());
    }

    @Test
    public void aCartFromTwoShopsOrdersBoth() throws Exception {
        login("13800000002");
        addToCart(10200, 1);
        addToCart(10500, 1);
        OrderConfirmActivity confirm = checkout();
        List<String> shown = texts(confirm.getWindow().getDecorView());
        // Lines from two shops on one confirm screen become two orders under filter 1; their
        // totals must add up to the single 实付款 shown, and the cart is emptied.
        assertTrue(shown.toString(), shown.contains("实付款:¥431.00"));
        submitted(confirm);
        JSONArray made = orders("1");
        assertEquals(2, made.length());
        assertEquals(431.0, made.getJSONObject(0).getDouble("ORDER_TOTAL_PRICE") + made.getJSONObject(1).getDouble("ORDER_TOTAL_PRICE"), 0.001);
        assertEquals(List.of(), cart());
    }

    @Test
    public void eachShopsFreightOnTheConfirmScreenIsWhatItsOrderCharges() throws Exception {
        login("13800000002");
        addToCart(10200, 1);
        addToCart(10302, 2);
        addToCart(10600, 3);
        addToCart(10601, 1);
        // With four lines over two stores, one store charges 12 for express and the other ships
        // free.
        assertEquals(List.of("快递 ¥12.00", "免邮费"), freightShownAsCharged());
        // a free-delivery product frees its store's other lines too
        addToCart(10500, 1);
        addToCart(10600, 1);
        // The first checkout emptied the cart, so this one holds only 10500 and 10600; they show
        // as one store, which ships free as a whole.
        assertEquals(List.of("免邮费"), freightShownAsCharged());
    }

    /** Each store's freight on the confirm screen, checked against the FEE of the order it submits, and 实付款 against their totals. */
    private List<String> freightShownAsCharged() throws Exception {
        OrderConfirmActivity confirm = checkout();
        List<String> shown = texts(confirm.getWindow().getDecorView());
        List<String> fees = new ArrayList<>();
        // Collects only the per-store freight labels, in screen order, before submitting.
        for (String s : shown) {
            if (s.startsWith("快递 ¥") || s.equals("免邮费")) fees.add(s);
        }
        submitted(confirm);
        JSONArray made = orders("1");
        double total = 0;
        for (int i = 0; i < fees.size(); i++) {
            // Orders come back newest first, so the screen's first store is paired with the oldest
            // of the fees.size() newest orders. Orders left from an earlier call sit beyond them
            // and are skipped.
            JSONObject order = made.getJSONObject(fees.size() - 1 - i);
            double fee = order.getDouble("FEE");
            // A zero FEE must show as 免邮费, and any other fee as 快递 ¥ followed by the amount from
            // MallUtil.doubleToString, for example 快递 ¥12.00.
            assertEquals(fees.get(i), fee == 0 ? "免邮费" : "快递 ¥" + MallUtil.doubleToString(fee));
            total += order.getDouble("ORDER_TOTAL_PRICE");
        }
        // 实付款 on the screen must equal the sum of the submitted orders' totals.
        assertTrue(shown.toString(), shown.contains("实付款:¥" + MallUtil.doubleToString(total)));
        return fees;
    }

    @Test
    public void confirmWithAnotherAddressAndAnInvoiceThenWeChatPayLeavesItUnpaid() throws Exception {
        login("13800000002");
        WeChatApp.install();
        // A second, non-default receiver is added so the address picker has another row to choose.
        assertEquals(200, post("ReceiverAdd", json("NAME", "李木木", "PHONENO", "13800000002", "PROVINCE", "上海市", "CITY", "上海市",
                "COUNTY", "静安区", "ADDRESS", "南京西路1号", "ISDEFAULT", 0)).getInt("CODE"));
        addToCart(10200, 1);
        MainActivity main = cartTab();
        main.findViewById(R.id.shopbag_settle_btn).performClick();
        // Built with an ActivityController rather than start(), so the test can later pause and
        // resume the screen to deliver the WeChat result.
        ActivityController<OrderConfirmActivity> c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        OrderConfirmActivity confirm = c.get();
        // 600 ms of scheduler time passes before the screen's texts are read.
        advance(600);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        // The default receiver is shown; one shirt at 159 plus 8 freight gives 167.
        for (String s : new String[]{"上海市上海市徐汇区漕溪北路18号", "亚麻短袖衬衫", "快递 ¥8.00", "实付款:¥167.00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        // pick the other address in the address list's choose mode
        confirm.findViewById(R.id.order_confirm_address_view).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        // The address list is opened in choose mode.
        assertEquals("choose", pick.getStringExtra("address"));
        Activity addresses = start(AddressActivity.class, pick);
        ListView addressList = addresses.findViewById(R.id.address_list_view);
        View other = row(addressList, "上海市上海市静安区南京西路1号");
        addressList.performItemClick(other, addressList.indexOfChild(other), 0);
        // Tapping a row answers with result code 100, which the test then hands back to the
        // confirm screen.
        assertEquals(100, shadowOf(addresses).getResultCode());
        shadowOf(confirm).receiveResult(pick, 100, shadowOf(addresses).getResultIntent());
        settle();

        // a company invoice with its tax number
        texts(confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.confirm_footer_invoice).performClick();
        Intent invoicing = shadowOf(confirm).getNextStartedActivityForResult().intent;
        Activity invoice = start(InvoiceActivity.class, invoicing);
        invoice.findViewById(R.id.invoice_type_company).performClick();
        ((EditText) invoice.findViewById(R.id.invoice_content_title)).setText("上海木木贸易有限公司");
        ((EditText) invoice.findViewById(R.id.invoice_content_code)).setText("91310000MA1K000000");
        invoice.findViewById(R.id.invoice_submit).performClick();
        // The invoice screen answers with result code 200, and the company title and tax number
        // are in its result intent.
        assertEquals(200, shadowOf(invoice).getResultCode());
        shadowOf(confirm).receiveResult(invoicing, 200, shadowOf(invoice).getResultIntent());
        shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("上海市上海市静安区南京西路1号"));
        assertTrue(shown.toString(), shown.contains("上海木木贸易有限公司"));

        // submit: the order is made and WeChat (the default) is handed the pay request
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        // With WeChat installed, submitting creates the order and hands WeChat a pay request whose
        // prepay id starts with wx.
        waitFor(() -> WeChatApp.lastRequestPeek() != null);
        Bundle req = WeChatApp.lastRequest();
        JSONObject order = orders("1").getJSONObject(0);
        assertEquals("南京西路1号", order.getString("ADDRESS"));
        assertEquals("上海木木贸易有限公司", order.getString("INVOICE_TITLE"));
        assertEquals("91310000MA1K000000", order.getString("TAX_CODE"));
        assertTrue(req.getString("_wxapi_payreq_prepayid").startsWith("wx"));

        // WeChat answers that the payment failed: the order list's "to pay" tab follows
        Activity callback = start(WXPayEntryActivity.class, WeChatApp.payAnswer(-1, req.getString("_wxapi_payreq_prepayid")));
        // WXPayEntryActivity stores the answer's code, -1, and finishes at once.
        assertTrue(callback.isFinishing());
        assertEquals("-1", UserInfo.instance().getWxCode());
        // On resume the confirm screen acts on that stored code: it shows a toast and opens the
        // order list at type 1, while the order stays at status 0.
        c.pause().resume();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("type", -1));
        assertEquals(0, orders("1").getJSONObject(0).getInt("STATUS"));
    }

    @Test
    public void payFromTheOrderListWithAlipayStaysUnpaid() throws Exception {
        login("13800000002");
        addToCart(10300, 1);
        MainActivity main = cartTab();
        main.findViewById(R.id.shopbag_settle_btn).performClick();
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, shadowOf(main).getNextStartedActivity());
        // The toast count is taken first, so the wait below ends on a new toast rather than an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Without WeChat installed, payment stops at a toast, but the order has already been made.
        assertEquals("没有安装微信，请安装微信后再支付~~", ShadowToast.getTextOfLatestToast());
        String no = orders("1").getJSONObject(0).getString("ORDER_NO");

        MyOrderActivity list = start(MyOrderActivity.class, new Intent().putExtra("type", 1));
        withText(list.getWindow().getDecorView(), "去付款").performClick();
        settle();
        View sheet = null;
        // Of the shown dialogs, the last one still showing that has a btn_pay is taken as the pay
        // sheet.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_pay) != null) sheet = d.findViewById(R.id.btn_pay).getRootView();
        }
        sheet.findViewById(R.id.layout_ali_pay).performClick();
        sheet.findViewById(R.id.btn_pay).performClick();
        // Waits until the list either starts an activity or finishes; with Alipay it finishes, and
        // the order stays unpaid.
        waitFor(() -> shadowOf(list).getNextStartedActivity() != null || list.isFinishing());
        assertTrue(list.isFinishing());
        JSONObject order = orders("1").getJSONObject(0);
        assertEquals(no, order.getString("ORDER_NO"));
        assertEquals(0, order.getInt("STATUS"));
    }

    @Test
    public void checkoutWithoutAnAddressIsRefused() throws Exception {
        login("13800000002");
        // The user's first receiver is removed; submission is then refused with a toast and no
        // order is made.
        JSONArray mine = post("ReceiverFilter", null).getJSONArray("DATA");
        assertEquals(200, post("ReceiverRemove", json("IDS", new JSONArray().put(mine.getJSONObject(0).getInt("ID")))).getInt("CODE"));
        addToCart(10300, 1);
        MainActivity main = cartTab();
        main.findViewById(R.id.shopbag_settle_btn).performClick();
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, shadowOf(main).getNextStartedActivity());
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders("1").length());

        // an empty cart shows its placeholder, and settling asks for a choice
        assertEquals(200, post("CartRemove", json("ID_LIST", new JSONArray().put(post("CartFilter", null).getJSONObject("DATA")
                .getJSONArray("CART_GROUPS").getJSONObject(0).getJSONArray("PRODUCTS").getJSONObject(0).getInt("CART_ID")))).getInt("CODE"));
        // The only cart line is removed by its CART_ID and the cart tab is opened again, which
        // then shows shop_bag_holder_view.
        main = cartTab();
        assertTrue(main.findViewById(R.id.shop_bag_holder_view).isShown());
    }

    /** Checkout of the cart, from the cart tab's settle button, once its coupons have been asked for. */
    private OrderConfirmActivity checkout() throws Exception {
        // the platform's settings (the points rule), as the start screen loads them
        MallUtil.preload(context);
        // Waits until the score rule map is filled, so the rule is loaded before the confirm
        // screen opens.
        waitFor(() -> !UserInfo.instance().getScoreRuleMap().isEmpty());
        MainActivity main = cartTab();
        main.findViewById(R.id.shopbag_settle_btn).performClick();
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, shadowOf(main).getNextStartedActivity());
        advance(600);
        // The coupon row is filled only after the screen has asked for coupons; waiting for it
        // keeps tests from reading an unfilled row.
        waitFor(() -> !coupon(confirm).isEmpty());
        return confirm;
    }

    /** What the coupon row says. */
    private static String coupon(Activity confirm) {
        // Returns the row's second text.
        return texts(confirm.findViewById(R.id.order_confirm_coupon)).get(1);
    }

    /** The WebView of the coupon page, loaded with choose.html and the offered coupons. */
    private static WebView couponPage(Activity page) {
        return page.findViewById(R.id.coupon_web_view);
    }

    /** Hands the page's WebViewClient a URL the page's script would load. */
    private static void load(WebView page, String url) {
        // Fails unless the client handles the URL itself, returning true instead of letting the
        // WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    /** The coupons the page was given: its coupon= JSON array. */
    private static JSONArray offered(WebView page) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/html/coupon/choose.html?coupon="));
        // Cuts the JSON array out from just after coupon= (7 characters) up to &index=, which
        // carries the preselected position.
        return new JSONArray(url.substring(url.indexOf("coupon=") + 7, url.lastIndexOf("&index=")));
    }

    @Test
    public void pickACouponOnTheCouponPage() throws Exception {
        login("13800000002");
        // Coupons 701 and 702 are fetched for the user first; the confirm screen preselects
        // 全场满100减10.
        post("CouponPlatFetch", json("CP_ID", 701));
        post("CouponPlatFetch", json("CP_ID", 702));
        addToCart(10500, 1);
        OrderConfirmActivity confirm = checkout();
        // the first that fits is taken
        assertEquals("全场满100减10", coupon(confirm));

        confirm.findViewById(R.id.order_confirm_coupon).performClick();
        Intent choosing = shadowOf(confirm).getNextStartedActivityForResult().intent;
        CouponWebActivity page = start(CouponWebActivity.class, choosing);
        WebView web = couponPage(page);
        JSONArray offered = offered(web);
        // Both coupons are offered and the second is usable; index 0 marks the one preselected.
        assertEquals(2, offered.length());
        assertEquals("家居满200减30", offered.getJSONObject(1).getString("name"));
        assertEquals(1, offered.getJSONObject(1).getInt("canUse"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&index=0"));
        // its second coupon tapped
        load(web, "protocol://goBack?code=choose&param=1");
        assertTrue(page.isFinishing());
        // The page's result code and intent are passed to the confirm screen by the test.
        shadowOf(confirm).receiveResult(choosing, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("家居满200减30", coupon(confirm));
        // Taking 30 off instead of 10 brings 实付款 to 234, and the submitted order's COUPON_BONUS
        // and ORDER_TOTAL_PRICE match it.
        assertTrue(texts(confirm.findViewById(R.id.order_confirm_total_price)).contains("实付款:¥234.00"));

        JSONObject order = submitted(confirm);
        assertEquals(30, order.getInt("COUPON_BONUS"));
        assertEquals(234, order.getInt("ORDER_TOTAL_PRICE"));
        // The user's coupons with status 2 list the one spent on this order.
        JSONArray used = post("CouponUserFilter", json("UserCpStatus", 2)).getJSONArray("DATA");
        assertEquals("家居满200减30", used.getJSONObject(0).getString("CP_NAME"));
    }

    @Test
    public void usePointsInsteadOfACoupon() throws Exception {
        login("13800000002");
        post("CouponPlatFetch", json("CP_ID", 701));
        addToCart(10100, 2);
        OrderConfirmActivity confirm = checkout();
        assertEquals("全场满100减10", coupon(confirm));
        // of the 120 points, those worth up to 10% of the T-shirts (SCORE_PURCHASE_RATE), 100 to the yuan
        View points = confirm.findViewById(R.id.order_confirm_score);
        // Two T-shirts allow 15 points, worth 0.15.
        assertTrue(texts(points).contains("可用积分15，抵¥0.15元"));

        points.performClick();
        // Using points drops the preselected coupon; 167.85 is the 168.00 otherwise due, less
        // 0.15.
        assertEquals("不使用优惠券", coupon(confirm));
        assertTrue(texts(confirm.findViewById(R.id.order_confirm_total_price)).toString(), texts(confirm.findViewById(R.id.order_confirm_total_price)).contains("实付款:¥167.85"));
        confirm.findViewById(R.id.order_confirm_coupon).performClick();
        assertEquals("积分与优惠券不可同时使用", ShadowToast.getTextOfLatestToast());
        // The refused coupon tap starts no activity.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        JSONObject order = submitted(confirm);
        assertEquals(15, order.getInt("USE_SCORE"));
        assertEquals(0, order.getInt("COUPON_BONUS"));
        // After submission the spent points are held as LOCK_SCORE.
        assertEquals(15, post("ScoreFilter", null).getJSONObject("DATA").getInt("LOCK_SCORE"));
    }

    @Test
    public void aCouponTheOrderDoesNotReachIsShownUnusableAndNoneCanBeChosen() throws Exception {
        login("13800000002");
        addToCart(10200, 1);
        // With no coupons at all, the row says 暂无可用优惠券.
        assertEquals("暂无可用优惠券", coupon(checkout()));

        post("CouponPlatFetch", json("CP_ID", 702));
        OrderConfirmActivity confirm = checkout();
        // Coupon 702 (家居满200减30) is held, but the shirt at 159 does not reach 200, so nothing is
        // preselected and the page gets canUse 0 with index -1.
        assertEquals("不使用优惠券", coupon(confirm));
        confirm.findViewById(R.id.order_confirm_coupon).performClick();
        Intent choosing = shadowOf(confirm).getNextStartedActivityForResult().intent;
        CouponWebActivity page = start(CouponWebActivity.class, choosing);
        WebView web = couponPage(page);
        assertEquals(0, offered(web).getJSONObject(0).getInt("canUse"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&index=-1"));
        // its back button: no choice
        load(web, "protocol://goBack?code=normal");
        assertTrue(page.isFinishing());
        // The back button finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // 不使用优惠券 chosen on the page
        page = start(CouponWebActivity.class, choosing);
        // param=-1 is the page's 不使用优惠券 choice.
        load(couponPage(page), "protocol://goBack?code=choose&param=-1");
        shadowOf(confirm).receiveResult(choosing, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("不使用优惠券", coupon(confirm));
        JSONObject order = submitted(confirm);
        assertEquals(0, order.getInt("COUPON_BONUS"));
        // With no coupon the order totals 167: the shirt at 159 plus 8 freight.
        assertEquals(167, order.getInt("ORDER_TOTAL_PRICE"));
    }
}
