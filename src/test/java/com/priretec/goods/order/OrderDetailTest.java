/*
 * Opens OrderDetailActivity from a row of the order list and checks its status and countdown,
 * payment, cancellation and receipt against the backend's order status. ExpressActivity's tracking
 * screen is reached both from the list and from the detail. Two tests backdate ORDER_TIME in the
 * backend's orders table past the pay window, to see the order closed in the list, refused at
 * payment and left out of the Mine tab's unpaid count. The last test checks that a cancel the
 * backend refuses shows its reason and leaves the screen as it was.
 */
package com.priretec.goods.order;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.user.ExpressActivity;
import com.priretec.goods.user.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order detail and parcel tracking, opened from the order list's rows. */
public class OrderDetailTest extends OrderTestCase {

    @Test
    public void unpaidOrderCountsDownStaysUnpaidWhenPaidAndCancels() throws Exception {
        login("13800000001");
        String no = placeOrder(10101, 1);
        OrderDetailActivity detail = detail(orderList(), "纯棉圆领T恤");
        assertEquals("待付款", ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
        android.view.ViewGroup status = detail.findViewById(R.id.order_detail_status_view);
        // The countdown is the status block's last child; a just-placed order has a little under
        // two hours left, so it reads 1小时59分钟.
        TextView count = (TextView) status.getChildAt(status.getChildCount() - 1);
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("剩余支付时间：1小时59分钟"));

        click(detail, "支付");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layout_ali_pay).performClick();
        sheet.findViewById(R.id.btn_pay).performClick();
        // Paying through the Alipay sheet closes the detail, yet the order stays at status 0,
        // unpaid.
        waitFor(detail::isFinishing);
        assertEquals(0, order(no).getInt("STATUS"));

        // The detail started the order list as it finished; the same row is opened again to
        // cancel.
        detail = detail(next(detail, MyOrderActivity.class), "纯棉圆领T恤");
        click(detail, "取消订单");
        confirm();
        assertEquals("交易关闭", ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
        assertEquals(8, order(no).getInt("STATUS"));
    }

    @Test
    public void anUnpaidOrderPastItsPayTimeIsClosed() throws Exception {
        login("13800000001");
        String no = placeOrder(10101, 1);
        // placed two hours and a second ago: the detail's countdown has run out
        table("orders").stream().filter(o -> o.getString("ORDER_NO").equals(no)).findFirst().get()
                .put("ORDER_TIME", "/Date(" + (System.currentTimeMillis() - 7201000) + "-0000)/");
        MyOrderActivity list = orderList();
        assertNull(shown(layout(list), "去付款"));
        // Once the list is shown, no 去付款 is offered and the backend reports status 9 for the
        // overdue order.
        assertEquals(9, order(no).getInt("STATUS"));
    }

    @Test
    public void anOrderPastItsPayTimeIsNeitherCountedNorPaid() throws Exception {
        login("13800000001");
        // The unpaid count is captured before the two orders are placed, as the Mine tab label
        // would read it; 7260000 ms below is two hours and one minute.
        String unpaid = "待付款(" + post("OrderRemidFilter", null).getJSONObject("DATA").getInt("YET_PAID") + ")";
        String[] placed = {placeOrder(10101, 1), placeOrder(10101, 1)};
        MyOrderActivity list = orderList();
        // Each order is backdated only after the list has loaded, so the list still shows them as
        // payable.
        for (String no : placed) {
            table("orders").stream().filter(o -> o.getString("ORDER_NO").equals(no)).findFirst().get()
                    .put("ORDER_TIME", "/Date(" + (System.currentTimeMillis() - 7260000) + "-0000)/");
        }
        // the list, read before the time ran out, still offers to pay one
        click(list, "去付款");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layout_ali_pay).performClick();
        sheet.findViewById(R.id.btn_pay).performClick();
        // The backend refuses the payment, and the test waits for its message to appear as a
        // toast.
        waitFor(() -> "订单不存在或已支付".equals(ShadowToast.getTextOfLatestToast()));
        // the Mine tab counts neither
        assertNotNull(unpaid, shown(mainTab(4).findViewById(R.id.personal_scroll_wrap), unpaid));
    }

    @Test
    public void shippedOrderTracksItsParcelAndConfirmsReceipt() throws Exception {
        login("13800000001");
        // Filter 3 gives a shipped order whose parcel has three tracking entries, the first
        // beginning with 商家已发货.
        String no = orders("3").getJSONObject(0).getString("ORDER_NO");
        MyOrderActivity list = orderList();
        click(list, "查看物流");
        ExpressActivity express = next(list, ExpressActivity.class);
        assertEquals("物流公司：中通快递", ((TextView) express.findViewById(R.id.express_company_name)).getText().toString());
        assertEquals("物流单号：ZT7788990011", ((TextView) express.findViewById(R.id.express_order_num)).getText().toString());
        ListView timeline = express.findViewById(R.id.express_list_view);
        assertEquals(3, timeline.getAdapter().getCount());
        // The timeline's first row view can only be read after layout.
        layout(express);
        assertTrue(((TextView) timeline.getChildAt(0).findViewById(R.id.express_cell_content)).getText().toString().startsWith("商家已发货"));

        OrderDetailActivity detail = detail(list, "亚麻短袖衬衫");
        click(detail, "查看物流");
        // From the detail it is enough to check that ExpressActivity is started; its screen was
        // checked above.
        assertEquals(ExpressActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail, "确认收货");
        confirm();
        // Confirming receipt closes the detail and leaves the order at status 6.
        assertTrue(detail.isFinishing());
        assertEquals(6, order(no).getInt("STATUS"));
    }

    @Test
    public void refusedActionsShowTheBackendsReason() throws Exception {
        login("13800000001");
        String no = placeOrder(10101, 1);
        OrderDetailActivity detail = detail(orderList(), "纯棉圆领T恤");
        // The order is cancelled directly on the backend while the detail still shows it unpaid,
        // so the screen's own cancel is refused.
        assertEquals(200, post("OrderCancel", json("ORDER_NO", no)).getInt("CODE"));
        click(detail, "取消订单");
        confirm();
        // The toast carries the backend's refusal text, and the status label keeps its old value.
        assertEquals("订单当前状态不能取消", ShadowToast.getTextOfLatestToast());
        assertEquals("待付款", ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
    }
}
