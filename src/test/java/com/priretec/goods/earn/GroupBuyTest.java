/*
 * Tests group buys against the seeded group-buy data, with the server also reached directly
 * through post. openGroup logs a user in, posts an unpaid group order for them and reads back the
 * id of the group that order opened; each test then opens that group on MineAssembleActivity or
 * reaches it through the group-buy list. The tests cover stopping the countdown and polling when
 * the page is destroyed, an image load that lands after its row was rebound, joining another
 * user's group, sharing through WeChat, and the success and failure pages. countCalls swaps one
 * server action for a counting proxy so a test can see how often a page asks.
 */
package com.priretec.goods.earn;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.groupbuy.GroupBuyActivity;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.ProductArticleItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group buys: the list and my groups (Mine 拼团), my group's page, joining and inviting. */
public class GroupBuyTest extends EarnTestCase {

    /** The user opens a group of the seed's group buy (product 107, 2 people) by an unpaid order; its group id. */
    private int openGroup(String phone) throws Exception {
        // The order is posted after this login, so this phone's user is the one who opens the
        // group.
        login(phone);
        // This order names the group buy (ASSEMBLE_ID) but no ASSEMBLE_ACTIVITY_ID, so it opens a
        // new group; the join in aFullGroupShowsSuccessAndAnAbandonedOneFailure adds
        // ASSEMBLE_ACTIVITY_ID to enter an existing one.
        JSONObject order = json("DELIVERY_TYPE", 1, "RECEIVER", "张小棉", "TEL_PHONE", phone, "PROVINCE", "北京市", "CITY", "北京市",
                "COUNTY", "朝阳区", "ADDRESS", "建国路88号", "SALE_TYPE", 4, "ASSEMBLE_ID", 1, "CART_GROUPS", new JSONArray().put(json("STORE_ID", 502,
                        "PRODUCTS", new JSONArray().put(json("ID", 10700, "QTY", 1)))));
        assertEquals(200, post("OrderAdd", order).getInt("CODE"));
        // The first group returned by the news action for category 107 is taken as the one this
        // order just opened.
        return post("AssembleActivityNews", json("PROD_CLS_ID", 107)).getJSONArray("DATA").getJSONObject(0).getInt("ID");
    }

    private JSONObject group(int id) throws Exception {
        // Returns the group's first DATA row, from which the tests read STATUS and the members in
        // DETAIL_LIST.
        return post("AssembleActivityFilter", json("ASSEMBLE_ACTIVITY_ID", id)).getJSONArray("DATA").getJSONObject(0);
    }

    /** Counts the requests of this action that reach the stand-in from now on. */
    private AtomicInteger countCalls(String action) throws Exception {
        // The server keeps its handlers in a private map named "actions", keyed by action name, so
        // it is read by reflection.
        Field field = server.getClass().getDeclaredField("actions");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> actions = (Map<String, Object>) field.get(server);
        Object real = actions.get(action);
        // The handler interface is looked up through the handler's own class loader, so the proxy
        // implements the same Class that the map's other values implement; false skips running its
        // static initialisers.
        Class<?> type = Class.forName("shopserver.ShopServer$Action", false, real.getClass().getClassLoader());
        AtomicInteger calls = new AtomicInteger();
        // The proxy takes the real handler's place in the map: each call bumps the counter, then
        // is forwarded to the real handler.
        actions.put(action, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.incrementAndGet();
            // Making the method accessible lets the forward succeed even when the nested interface
            // is not public.
            method.setAccessible(true);
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause lets the caller see the handler's own exception rather than
                // InvocationTargetException.
                throw e.getCause();
            }
        }));
        // The counter keeps counting for as long as the proxy stays in the map, and a test can
        // zero it with set(0).
        return calls;
    }

    @Test
    public void aClosedGroupPageStopsItsCountdownAndItsPolling() throws Exception {
        int group = openGroup("13800000001");
        // setup runs create, start and resume through the controller, so the test can later take
        // the page down itself with pause, stop and destroy.
        ActivityController<MineAssembleActivity> open = Robolectric.buildActivity(MineAssembleActivity.class,
                new Intent(context, MineAssembleActivity.class).putExtra("assemble", String.valueOf(group))).setup();
        settle();
        // texts lays the page out so the countdown header shows its time before it is read.
        texts(open.get());
        TextView seconds = open.get().findViewById(R.id.mine_assemble_header_second);
        open.pause().stop().destroy();
        String left = seconds.getText().toString();
        // If the countdown kept ticking after destroy, the seconds text would differ 3000 ms
        // later.
        advance(3000);
        assertEquals(left, seconds.getText().toString());

        // opened after paying, before the stand-in has a group for the order: it asks again every 500 ms
        AtomicInteger asks = countCalls("AssembleActivityFilter");
        // No group exists for order id 999999, so a page opened with type "open" keeps asking
        // AssembleActivityFilter.
        ActivityController<MineAssembleActivity> waiting = Robolectric.buildActivity(MineAssembleActivity.class,
                new Intent(context, MineAssembleActivity.class).putExtra("id", "999999").putExtra("type", "open")).setup();
        settle();
        advance(500);
        // At least two calls means the first request on load and at least one retry after 500 ms.
        assertTrue(asks.get() >= 2);
        waiting.pause().stop().destroy();
        // Zeroed after destroy, so any later count can only come from polling that outlived the
        // page.
        asks.set(0);
        advance(500);
        // Two further 500 ms steps, each of which would have fired a retry if polling were still
        // running.
        advance(500);
        assertEquals(0, asks.get());
    }

    @Test
    @Config(qualifiers = "h120dp")
    public void aDetailImageThatArrivesAfterItsRowWasRecycledStaysOutOfIt() throws Exception {
        int group = openGroup("13800000001");
        // Two articles whose DESC is an image URL are set on product 107 in the server's products
        // table, so the group page gets two image rows.
        com.alibaba.fastjson.JSONArray articles = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < 2; i++) {
            articles.add(new com.alibaba.fastjson.JSONObject().fluentPut("NAME", "细节").fluentPut("DESC", AppUrl.fileUrl() + "p107-detail" + i + ".png"));
        }
        table("products").stream().filter(p -> p.getIntValue("ID") == 107).findFirst().get().put("PRODUCT_ARTICLE_LIST", articles);
        MineAssembleActivity page = start(MineAssembleActivity.class, new Intent().putExtra("assemble", String.valueOf(group)));
        ListView list = page.findViewById(R.id.mine_assemble_list_view);
        // Because the list has header views, its adapter wraps the rows; the wrapped adapter
        // indexes only the rows, so position 0 is the first image.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // on a short screen the header fills the list and rows are bound as the user scrolls:
        // the first image's row is scrolled on to the second image while the first is on its way back
        View row = rows.getView(0, null, list);
        // Waits, for at most 10 s, until the first image's load posts its result to the main
        // looper, without running that result yet.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // The same row view is rebound to item 1 while item 0's result is still queued.
        rows.getView(1, row, list);
        // Running the queue now delivers item 0's late result.
        shadowOf(Looper.getMainLooper()).idle();
        // The late result is recorded on item 0's data as a height greater than zero.
        assertTrue(((ProductArticleItem) rows.getItem(0)).getHeight() > 0);
        ImageView image = row.findViewById(R.id.product_detail_item_image);
        // The result is not placed in the recycled view, which now belongs to item 1 and has no
        // image yet.
        assertNull(image.getDrawable());
        settle();
        // After settle, item 1's own load fills the view.
        assertNotNull(image.getDrawable());
    }

    @Test
    public void joinAMembersGroupFromTheGroupBuyList() throws Exception {
        int group = openGroup("13800000001");
        // A second user joins the group that the first user opened.
        login("13800000002");
        GroupBuyActivity list = follow(tapTool("拼团"));
        // The product groups two people, and no group has been completed yet.
        assertTrue(texts(list).contains("天丝四件套（拼团） | 2人团,已成团0人"));
        list.findViewById(R.id.assemble_list_cell_button).performClick();
        AssembleProductActivity product = follow(shadowOf(list).getNextStartedActivity());
        withText(product, "去参团").performClick();
        Intent mine = shadowOf(product).getNextStartedActivity();
        // 去参团 opens the open group's page, passing its id as the string extra "assemble".
        assertEquals(String.valueOf(group), mine.getStringExtra("assemble"));

        MineAssembleActivity page = follow(mine);
        String shown = texts(page);
        // The leader holds one of the two places, so one is left, and the countdown shows 23 hours
        // and 59 minutes left.
        assertTrue(shown, shown.contains("团长 | 仅剩1个名额  剩余 | 23 | : | 59 | : "));
        withText(page, "我要参团").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tf_product_item_ensure).performClick();
        Intent confirm = shadowOf(page).getNextStartedActivity();
        assertEquals("assemble", confirm.getStringExtra("assemble"));
        OrderConfirmActivity order = follow(confirm);
        // the line and the total at the group price
        assertTrue(texts(order).contains("¥269.0x1"));
        // The 269 group price plus 8 freight gives the 277 total.
        assertTrue(texts(order).contains("实付款:¥277.00"));
        order.findViewById(R.id.order_confirm_submit).performClick();
        settle();

        JSONObject full = group(group);
        // With the second member the group has two people, and its STATUS reads 2.
        assertEquals(2, full.getInt("STATUS"));
        // DETAIL_LIST index 1 is the member who just joined, after the leader at index 0.
        assertEquals("李木木", full.getJSONArray("DETAIL_LIST").getJSONObject(1).getString("USER_NICK_NAME"));
    }

    @Test
    public void inviteFriendsToMyGroupThroughWeChat() throws Exception {
        int group = openGroup("13800000001");
        WeChatApp.install();
        GroupBuyActivity list = follow(tapTool("拼团"));
        ((ViewPager) list.findViewById(R.id.group_buy_view_pager)).setCurrentItem(1);
        settle();
        // The cell shows the 277 paid, the 269 group price and the group still in progress.
        assertTrue(texts(list).contains("¥277.00 | ¥269.00 | 拼团中"));
        list.findViewById(R.id.assemble_mine_cell_detail).performClick();
        MineAssembleActivity page = follow(shadowOf(list).getNextStartedActivity());

        withText(page, "邀请好友参团").performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        tap(shown(share.getWindow().getDecorView(), "微信好友"));
        Application app = (Application) context;
        // The share does not start its activity at once, so the test waits until the application
        // records a started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // The mini-program path carries the group's id and type=2.
        assertEquals("/pages/assembleActivity/assembleActivity?activityid=" + group + "&type=2", wx.getStringExtra("_wxminiprogram_path"));
        assertEquals("天丝四件套（拼团）", wx.getStringExtra("_wxobject_title"));
        // Picking a target closes the share dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void aFullGroupShowsSuccessAndAnAbandonedOneFailure() throws Exception {
        // This group's order is cancelled next, so the group fails with no members.
        int failed = openGroup("13800000002");
        // The first group order returned for the logged-in user is taken as the one openGroup just
        // posted.
        JSONObject order = page("OrderFilter", 0, 20, json("IS_ASSEMBLE", true)).getJSONObject("DATA").getJSONArray("ORDER_LIST").getJSONObject(0);
        assertEquals(200, post("OrderCancel", json("ORDER_NO", order.getString("ORDER_NO"))).getInt("CODE"));
        int full = openGroup("13800000001");
        login("13800000002");
        // The join names the full group through ASSEMBLE_ACTIVITY_ID, sends product 10701 and no
        // address fields, and uses DELIVERY_TYPE 2.
        JSONObject join = json("DELIVERY_TYPE", 2, "SALE_TYPE", 4, "ASSEMBLE_ID", 1, "ASSEMBLE_ACTIVITY_ID", full,
                "CART_GROUPS", new JSONArray().put(json("STORE_ID", 502, "PRODUCTS", new JSONArray().put(json("ID", 10701, "QTY", 1)))));
        assertEquals(200, post("OrderAdd", join).getInt("CODE"));

        MineAssembleActivity done = start(MineAssembleActivity.class, new Intent().putExtra("assemble", String.valueOf(full)));
        String shown = texts(done);
        // 我 appears because the page is viewed by the joining member, who is logged in at this
        // point.
        assertTrue(shown, shown.contains("拼团成功 | 成团后，预计1-3个工作日发货 | 团长 | 我 | 更多拼团"));
        withText(done, "更多拼团").performClick();
        assertEquals(GroupBuyActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        MineAssembleActivity gone = start(MineAssembleActivity.class, new Intent().putExtra("assemble", String.valueOf(failed)));
        // The cancelled group's page shows the failure and refund text.
        assertTrue(texts(gone).contains("拼团失败，已成功退款 | 拼团时间已结束"));
    }
}
