/*
 * Runs a group-buy product page under Robolectric. One member opens a group at the group price and
 * checks out. A second member finds that group listed on the page, joins it through the group's
 * own screen and checks out, and the group then reads as full and drops off the page. Every
 * purchase goes through buy, which yields the started intent, then checkout, which opens that
 * intent as the order screen. The second test contrasts a coupon on a solo order with a group
 * order that refuses one, and shows a logged-out buyer sent to login.
 */
package com.priretec.goods.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.ProductAssembleUserView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.priretec.goods.product.ProductTest.first;
import static com.priretec.goods.product.ProductTest.tap;
import static com.priretec.goods.product.ProductTest.texts;
import static com.priretec.goods.product.ProductTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group-buy product (AssembleProductActivity): open a group, or join a member's, and check out with it. */
public class GroupBuyProductTest extends ShopTestCase {

    /** The bed set's page, as the lists open a product with group-buy info. */
    private AssembleProductActivity bedSet() throws Exception {
        // Each call starts a fresh activity, so the page reflects whoever is logged in and the
        // groups on record at that moment; the first test relies on this to see the group from the
        // second member's side and later as full.
        return start(AssembleProductActivity.class, new Intent().putExtra("id", "107"));
    }

    /** Taps the button showing the text, confirms the spec dialog's choice; what the screen starts then. */
    private static Intent buy(Activity a, String button) throws Exception {
        tap(withText(a.getWindow().getDecorView(), button));
        // The spec dialog must be the latest dialog shown; if confirming starts nothing,
        // getNextStartedActivity gives null and the callers' getComponent calls fail.
        ShadowDialog.getLatestDialog().findViewById(R.id.tf_product_item_ensure).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The class check keeps a login redirect from passing as a checkout. advance(600) and the wait
     * for the coupon row's second text to fill hold back until the coupon row is populated, which
     * the second test's coupon asserts read.
     */
    private OrderConfirmActivity checkout(Intent intent) throws Exception {
        assertEquals(OrderConfirmActivity.class.getName(), intent.getComponent().getClassName());
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, intent);
        advance(600);
        waitFor(() -> !texts(confirm.findViewById(R.id.order_confirm_coupon)).get(1).isEmpty());
        return confirm;
    }

    @Test
    public void openAGroupThenAMemberJoinsIt() throws Exception {
        login("13800000001");
        AssembleProductActivity product = bedSet();
        List<String> shown = texts(product.getWindow().getDecorView());
        for (String s : new String[]{"天丝四件套（拼团）", "拼团价：¥269.00/件", "单独购买 ¥329.00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The group price is 269 per item, yet the paid total is 277, both on screen and as
        // ORDER_TOTAL_PRICE in the submitted order.
        OrderConfirmActivity confirm = checkout(buy(product, "拼团价 ¥269.00"));
        assertTrue(texts(confirm.findViewById(R.id.order_confirm_total_price)).contains("实付款:¥277.00"));
        JSONObject opened = submitted(confirm);
        // SALE_TYPE is 4 for a group order here, against 1 for buying alone in the second test.
        assertEquals(4, opened.getInt("SALE_TYPE"));
        assertEquals(277, opened.getInt("ORDER_TOTAL_PRICE"));
        // Kept so the joiner's intent and order can be matched to the same group.
        int group = opened.getInt("ASSEMBLE_ACTIVITY_ID");

        // another member sees the group on the page and joins it
        login("13800000002");
        product = bedSet();
        View row = first(product.getWindow().getDecorView(), ProductAssembleUserView.class);
        shown = texts(row);
        assertTrue(shown.toString(), shown.contains("张小棉") && shown.contains("还差1人成团，"));
        row.findViewById(R.id.join_assemble_view_apply).performClick();
        Intent joining = shadowOf(product).getNextStartedActivity();
        // The group id travels as the String extra "assemble", so the int is converted before
        // comparing.
        assertEquals(String.valueOf(group), joining.getStringExtra("assemble"));
        MineAssembleActivity mine = start(MineAssembleActivity.class, joining);
        JSONObject joined = submitted(checkout(buy(mine, "我要参团")));
        assertEquals(group, joined.getInt("ASSEMBLE_ACTIVITY_ID"));
        assertEquals(277, joined.getInt("ORDER_TOTAL_PRICE"));
        // Read from the server rather than the screen: after the second member's order the group's
        // STATUS is 2.
        JSONObject full = post("AssembleActivityFilter", json("ASSEMBLE_ACTIVITY_ID", group)).getJSONArray("DATA").getJSONObject(0);
        assertEquals(2, full.getInt("STATUS"));
        // a full group is no longer offered
        assertNull(first(bedSet().getWindow().getDecorView(), ProductAssembleUserView.class));
    }

    @Test
    public void buyingAloneTakesACouponAGroupDoesNotAndBothNeedLogin() throws Exception {
        login("13800000002");
        // The coupon is fetched first so the solo checkout has one to apply.
        post("CouponPlatFetch", json("CP_ID", 702));
        OrderConfirmActivity alone = checkout(buy(bedSet(), "单独购买 ¥329.00"));
        assertEquals("家居满200减30", texts(alone.findViewById(R.id.order_confirm_coupon)).get(1));
        assertTrue(texts(alone.getWindow().getDecorView()).contains("共计1件商品,合计:¥329.00"));
        JSONObject order = submitted(alone);
        assertEquals(1, order.getInt("SALE_TYPE"));
        // The 30 matches the coupon shown in the row, while the listed total still reads the full
        // 329.
        assertEquals(30, order.getInt("COUPON_BONUS"));

        OrderConfirmActivity group = checkout(buy(bedSet(), "拼团价 ¥269.00"));
        assertEquals("不可使用优惠券", texts(group.findViewById(R.id.order_confirm_coupon)).get(1));
        group.findViewById(R.id.order_confirm_coupon).performClick();
        // On a group order, tapping the coupon row only toasts the coupon_forbit string and opens
        // nothing, as the null next activity confirms.
        assertEquals(group.getString(R.string.coupon_forbit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(group).getNextStartedActivity());

        UserInfo.instance().logout();
        // Logged out, buy yields the login screen's intent; checkout is skipped because its class
        // check would fail.
        assertEquals(TFLoginActivity.class.getName(), buy(bedSet(), "拼团价 ¥269.00").getComponent().getClassName());
    }
}
