/*
 * Drives MyOrderActivity as the Mine tab opens it, using orders placed in the test or already held
 * by two test users. It covers the actions behind confirm dialogs (cancel, confirm receipt,
 * delete), paying a group-buy order through WeChat, the status tabs and the pickup-code dialog.
 * Each action is checked on screen and in the backend's order list, read back by order number.
 */
package com.priretec.goods.order;

import android.app.Dialog;

import com.priretec.goods.R;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The order list (Mine tab → 我的订单) with its row actions. */
public class MyOrderTest extends OrderTestCase {

    /**
     * Lays the window out first so the RecyclerView binds its rows, then limits text lookups to
     * those rows, so tab titles such as 待收货 cannot match.
     */
    private static android.view.View rows(MyOrderActivity list) {
        layout(list);
        return list.findViewById(R.id.my_order_recycle_view);
    }

    @Test
    public void cancelReceiveAndRemoveAfterTheirConfirmDialogs() throws Exception {
        login("13800000001");
        String unpaid = placeOrder(10101, 1);
        // Status filter 3 holds an order of this user's that the screen later offers to confirm as
        // received.
        String shipped = orders("3").getJSONObject(0).getString("ORDER_NO");
        MyOrderActivity list = orderList();
        assertNotNull(shown(rows(list), "待收货"));

        click(list, "取消订单");
        confirm();
        // Once the dialog is accepted, the backend reports status 8 for the cancelled order and
        // its row reads 已取消.
        assertEquals(8, order(unpaid).getInt("STATUS"));
        assertNotNull(shown(rows(list), "已取消"));

        click(list, "确认收货");
        confirm();
        assertEquals(6, order(shipped).getInt("STATUS"));
        assertNull(shown(layout(list), "确认收货"));

        // the cancelled order is listed first
        click(list, "删除订单");
        confirm();
        // order() returns null once the backend's full list (filter -1) no longer holds the
        // number.
        assertNull(order(unpaid));
        assertNull(shown(rows(list), "已取消"));
    }

    @Test
    public void removeAReceivedOrderNotYetReviewed() throws Exception {
        login("13800000001");
        String received = orders("4").getJSONObject(0).getString("ORDER_NO");
        MyOrderActivity list = orderList();
        click(list, "删除订单");
        confirm();
        assertNull(order(received));
        assertNull(shown(rows(list), "删除订单"));
    }

    @Test
    public void aPaidGroupOrderOpensItsGroup() throws Exception {
        login("13800000001");
        WeChatApp.install();
        String no = placeOrder(10700, 1, json("SALE_TYPE", 4, "ASSEMBLE_ID", 1, "STORE_ID", 502));
        MyOrderActivity list = orderList();
        click(list, "去付款");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layout_wx_pay).performClick();
        sheet.findViewById(R.id.btn_pay).performClick();
        // The pay request reaching the installed WeChat shows that the sheet's button went
        // through; an answer with code 0 is then delivered to WXPayEntryActivity.
        waitFor(() -> WeChatApp.lastRequestPeek() != null);
        // WeChat answers that the payment succeeded
        start(WXPayEntryActivity.class, WeChatApp.payAnswer(0, WeChatApp.lastRequest().getString("_wxapi_payreq_prepayid")));
        // Half a second of scheduler time lets the list react to the payment result before the
        // test looks for the activity it started.
        advance(500);
        MineAssembleActivity group = next(list, MineAssembleActivity.class);
        // The group screen is opened with the order's backend ID as its id extra.
        assertEquals(order(no).getString("ID"), group.getIntent().getStringExtra("id"));
        assertNotNull(shown(layout(group), "邀请好友参团"));
    }

    @Test
    public void tabsFilterTheOrdersAndAPickupOrderShowsItsCode() throws Exception {
        // User 13800000002 has no unpaid orders but has one under filter 2, whose row shows a
        // pickup code and no delete button.
        login("13800000002");
        MyOrderActivity list = orderList();
        String pickup = orders("2").getJSONObject(0).getString("ORDER_NO");
        click(list, "待付款");
        assertNotNull(shown(layout(list), "暂无相关订单"));
        click(list, "待发货");
        assertNotNull(shown(rows(list), "提货码"));
        assertNull(shown(rows(list), "删除订单"));
        click(list, "全部");
        assertNotNull(shown(rows(list), "删除订单"));

        click(list, "提货码");
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertNotNull(shown(code.getWindow().getDecorView(), "单号: " + pickup));
    }
}
