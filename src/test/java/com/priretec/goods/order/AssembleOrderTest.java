/*
 * Places a group-buy order (SALE_TYPE 4) and a crowdfunding order (SALE_TYPE 5) for one user. It
 * then reaches AssembleOrderActivity from the Mine tab twice: once through the group-buy screen's
 * own orders and once through a crowdfunding row. Each time it checks the state text and an
 * identifier of that order.
 */
package com.priretec.goods.order;

import com.priretec.goods.MainActivity;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.GroupBuyActivity;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** The order screen of a group buy or a crowdfunding, from the Mine tab's 拼团 and 众筹 tools. */
public class AssembleOrderTest extends OrderTestCase {

    @Test
    public void groupBuyAndFundingOrdersShowTheirState() throws Exception {
        login("13800000001");
        String group = placeOrder(10700, 1, json("SALE_TYPE", 4, "ASSEMBLE_ID", 1, "STORE_ID", 502));
        String funding = placeOrder(10800, 1, json("SALE_TYPE", 5, "FUNDING_ID", 1, "STORE_ID", 503));
        MainActivity main = mainTab(4);

        click(main, "拼团");
        GroupBuyActivity groups = next(main, GroupBuyActivity.class);
        click(groups, "我的拼团");
        click(groups, "查看订单");
        AssembleOrderActivity order = next(groups, AssembleOrderActivity.class);
        assertNotNull(shown(layout(order), "拼团中，等待好友参团"));
        // The group's code is read from the backend's copy of the order, so the screen must show
        // what the backend returned.
        assertNotNull(shown(layout(order), order(group).getJSONObject("ASSEMBLE_ACTIVITY_INFO").getString("CODE")));

        click(main, "众筹");
        MineFundingActivity fundings = next(main, MineFundingActivity.class);
        assertNotNull(shown(layout(fundings), "众筹中"));
        // The text view sits two levels below the ListView; the row at position 0 is then tapped
        // as the list's item click, and that opens the order.
        ListView rows = (ListView) shown(layout(fundings), "众筹编号：F1").getParent().getParent();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        order = next(fundings, AssembleOrderActivity.class);
        assertNotNull(shown(layout(order), "众筹中"));
        assertNotNull(shown(layout(order), funding));
    }
}
