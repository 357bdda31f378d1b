/*
 * Drives the crowdfunding screens through their real intents, so each screen is opened with follow
 * on the intent the previous one started. The first test opens the current fundings from a
 * home-template jump, follows a row to its product page, follows and supports it through the order
 * confirmation, and then checks both pager tabs of Mine 众筹. The second test opens the history list
 * from the fundings screen and checks that a finished funding's product page shows its state on a
 * disabled button. Visible text is compared through texts, which lays the screen out first.
 */
package com.priretec.goods.earn;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.funding.FundingActivity;
import com.priretec.goods.funding.FundingHistoryActivity;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.order.AssembleOrderActivity;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.TFProductActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crowdfunding: the current and past fundings, supporting and following one, and Mine 众筹. */
public class FundingTest extends EarnTestCase {

    @Test
    public void supportAndFollowAFundingThenSeeBothUnderMyFundings() throws Exception {
        login("13800000002");
        MainActivity main = mainTab(4);
        // the home template's funding entry (page type 15)
        TemplateJumpParser.parse(main, 15, new JSONObject());
        FundingActivity fundings = follow(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(fundings).contains("手工羊毛围巾（众筹） | ¥89.00 | 37% | 37人支持"));
        ListView list = fundings.findViewById(R.id.funding_list_view);
        // Position 1 is the second row; its item id is passed as 1 as well, and the detail intent
        // is expected to carry the funding's product id as the string extra "108".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(fundings).getNextStartedActivity();
        assertEquals("108", detail.getStringExtra("id"));

        TFProductActivity product = follow(detail);
        // 37 of 100 supporters is the 37% the list row showed.
        assertTrue(texts(product).contains("众筹中 | 37/100人支持"));
        tap(withText(product, "关注"));
        settle();
        tap(withText(product, "立即支持"));
        // Tapping 立即支持 only opens the spec dialog; its confirm button is what starts
        // OrderConfirmActivity with the "funding" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tf_product_item_ensure).performClick();
        Intent confirm = shadowOf(product).getNextStartedActivity();
        assertTrue(confirm.hasExtra("funding"));
        OrderConfirmActivity order = follow(confirm);
        // the funding's price: 89 and 8 freight
        assertTrue(texts(order).contains("实付款:¥97.00"));
        order.findViewById(R.id.order_confirm_submit).performClick();
        // settle lets the submitted order reach the server before Mine 众筹 is read.
        settle();

        MineFundingActivity mine = follow(tapTool("众筹"));
        assertTrue(texts(mine).contains("众筹编号：F1 | 手工羊毛围巾（众筹） | 众筹中"));
        // The pager's child 0 is the supported tab; it exists only because texts has already run
        // its two layout passes, in which pagers add their pages.
        ListView supported = ((ViewPager) mine.findViewById(R.id.mine_funding_view_pager)).getChildAt(0).findViewById(R.id.refresh_list_view);
        supported.performItemClick(supported.getChildAt(0), 0, 0);
        Intent orderPage = shadowOf(mine).getNextStartedActivity();
        assertEquals(AssembleOrderActivity.class.getName(), orderPage.getComponent().getClassName());
        assertEquals("funding", orderPage.getStringExtra("funding"));
        // the order stays unpaid
        assertTrue(texts(follow(orderPage)).contains("众筹中 | 众筹编号 | F1 | 订单状态 | 待付款"));

        ((ViewPager) mine.findViewById(R.id.mine_funding_view_pager)).setCurrentItem(1);
        settle();
        // Tab 1 lists the fundings the user followed; after the support the count is 38 of a
        // 100-person goal, so the percent also rises from 37% to 38%.
        assertTrue(texts(mine).contains("手工羊毛围巾（众筹） | ¥89.00 | 38% | 38人支持"));
    }

    @Test
    public void aPastFundingOpensFinishedAndCannotBeSupported() throws Exception {
        login("13800000002");
        FundingActivity fundings = start(FundingActivity.class, null);
        fundings.findViewById(R.id.funding_bottom_history).performClick();
        FundingHistoryActivity history = follow(shadowOf(fundings).getNextStartedActivity());
        assertTrue(texts(history).contains("亚麻短袖衬衫 | ¥119.00 | 124% | 众筹成功"));
        ListView list = history.findViewById(R.id.funding_history_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(history).getNextStartedActivity();
        // The history list passes an int "fundingId" extra (2 here), while the current list passes
        // a string "id".
        assertEquals(2, detail.getIntExtra("fundingId", 0));

        TFProductActivity product = follow(detail);
        // 62 supporters against a goal of 50 gives the 124% the history row showed (62 / 50 =
        // 1.24).
        assertTrue(texts(product).contains("62/50人支持"));
        // The finished state is shown on a button that cannot be pressed, so the funding cannot be
        // supported again.
        assertTrue(!withText(product, "众筹成功").isEnabled());
    }
}
