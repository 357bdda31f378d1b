package com.priretec.goods.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.priretec.goods.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.priretec.goods.product.ProductTest.texts;
import static com.priretec.goods.product.ProductTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab, order confirmation and payment, which here always ends unpaid. */
public class CheckoutTest extends ShopTestCase {

    private void addToCart(int sku, int qty) throws Exception {
        assertEquals(200, post("CartAdd", json("PRODUCT_ID", sku, "QTY", qty)).getInt("CODE"));
    }

    /** The cart tab of MainActivity as the product page's cart icon opens it. */
    private MainActivity cartTab() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        UserInfo.instance().setTabBarTag(3);
        MainActivity main = start(MainActivity.class, null);
        main.getSupportFragmentManager().executePendingTransactions();
        texts(main.findViewById(R.id.shopbag_list));
        return main;
    }

    /** The list row showing the text. */
    private static View row(ListView list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private List<String> cart() throws Exception {
        JSONArray groups = post("CartFilter", null).getJSONObject("DATA").getJSONArray("CART_GROUPS");
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray ps = groups.getJSONObject(i).getJSONArray("PRODUCTS");
            for (int j = 0; j < ps.length(); j++) out.add(ps.getJSONObject(j).getInt("ID") + " x" + ps.getJSONObject(j).getInt("QTY"));
        }
        return out;
    }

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
        assertEquals("合计：¥398.00", texts(main.findViewById(R.id.shopbag_pay_price)).get(0));

        // two shirts reach the clothing promotion (199 off 20)
        row(list, "亚麻短袖衬衫").findViewById(R.id.shopbag_product_add).performClick();
        waitFor(() -> texts(main.findViewById(R.id.shopbag_pay_price)).contains("合计：¥537.00"));
        assertEquals("总额：¥557.00 折扣：¥20.00", texts(main.findViewById(R.id.shopbag_total_price)).get(0));
        assertEquals(List.of("10200 x2", "10500 x1"), cart());

        row(list, "珐琅铸铁汤锅").findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(list).contains("亚麻短袖衬衫") && !texts(list).contains("珐琅铸铁汤锅"));
        assertEquals(List.of("10200 x2"), cart());

        main.findViewById(R.id.shopbag_settle_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getParcelableArrayListExtra("settle").size());
    }

    @Test
    public void confirmWithAnotherAddressAndAnInvoiceThenWeChatPayLeavesItUnpaid() throws Exception {
        login("13800000002");
        WeChatApp.install();
        assertEquals(200, post("ReceiverAdd", json("NAME", "李木木", "PHONENO", "13800000002", "PROVINCE", "上海市", "CITY", "上海市",
                "COUNTY", "静安区", "ADDRESS", "南京西路1号", "ISDEFAULT", 0)).getInt("CODE"));
        addToCart(10200, 1);
        MainActivity main = cartTab();
        main.findViewById(R.id.shopbag_settle_btn).performClick();
        ActivityController<OrderConfirmActivity> c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        OrderConfirmActivity confirm = c.get();
        advance(600);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        for (String s : new String[]{"上海市上海市徐汇区漕溪北路18号", "亚麻短袖衬衫", "快递 ¥8.00", "实付款:¥167.00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        // pick the other address in the address list's choose mode
        confirm.findViewById(R.id.order_confirm_address_view).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals("choose", pick.getStringExtra("address"));
        Activity addresses = start(AddressActivity.class, pick);
        ListView addressList = addresses.findViewById(R.id.address_list_view);
        View other = row(addressList, "上海市上海市静安区南京西路1号");
        addressList.performItemClick(other, addressList.indexOfChild(other), 0);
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
        assertEquals(200, shadowOf(invoice).getResultCode());
        shadowOf(confirm).receiveResult(invoicing, 200, shadowOf(invoice).getResultIntent());
        shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("上海市上海市静安区南京西路1号"));
        assertTrue(shown.toString(), shown.contains("上海木木贸易有限公司"));

        // submit: the order is made and WeChat (the default) is handed the pay request
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        waitFor(() -> WeChatApp.lastRequestPeek() != null);
        Bundle req = WeChatApp.lastRequest();
        JSONObject order = orders("1").getJSONObject(0);
        assertEquals("南京西路1号", order.getString("ADDRESS"));
        assertEquals("上海木木贸易有限公司", order.getString("INVOICE_TITLE"));
        assertEquals("91310000MA1K000000", order.getString("TAX_CODE"));
        assertTrue(req.getString("_wxapi_payreq_prepayid").startsWith("wx"));

        // WeChat answers that the payment failed: the order list's "to pay" tab follows
        Activity callback = start(WXPayEntryActivity.class, WeChatApp.payAnswer(-1, req.getString("_wxapi_payreq_prepayid")));
        assertTrue(callback.isFinishing());
        assertEquals("-1", UserInfo.instance().getWxCode());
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
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        waitFor(() -> "没有安装微信，请安装微信后再支付~~".equals(ShadowToast.getTextOfLatestToast()));
        String no = orders("1").getJSONObject(0).getString("ORDER_NO");

        MyOrderActivity list = start(MyOrderActivity.class, new Intent().putExtra("type", 1));
        withText(list.getWindow().getDecorView(), "去付款").performClick();
        settle();
        View sheet = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_pay) != null) sheet = d.findViewById(R.id.btn_pay).getRootView();
        }
        sheet.findViewById(R.id.layout_ali_pay).performClick();
        sheet.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(list).getNextStartedActivity() != null || list.isFinishing());
        assertTrue(list.isFinishing());
        JSONObject order = orders("1").getJSONObject(0);
        assertEquals(no, order.getString("ORDER_NO"));
        assertEquals(0, order.getInt("STATUS"));
    }

    @Test
    public void checkoutWithoutAnAddressIsRefused() throws Exception {
        login("13800000002");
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
        main = cartTab();
        assertTrue(main.findViewById(R.id.shop_bag_holder_view).isShown());
    }
}
