package com.priretec.goods.earn;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.webview.CouponWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coupon centre and my coupons: local pages (assets html/coupon) whose links the screen handles.
 * No page script runs here, so the tests follow the protocol:// links the pages load and read the
 * lists the screen hands to them.
 */
public class CouponTest extends EarnTestCase {

    /** The page loads this protocol:// link, as its buttons do. */
    private static void link(CouponWebActivity screen, String url) throws Exception {
        WebView web = screen.findViewById(R.id.coupon_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    private static String loaded(CouponWebActivity screen) {
        return ((ShadowWebView) shadowOf((WebView) screen.findViewById(R.id.coupon_web_view))).getLastLoadedUrl();
    }

    /** The list a page was opened with (its "list" or "param" part). */
    private static JSONArray listOf(String url, String page) throws Exception {
        assertTrue(url, url.startsWith("file:///android_asset/html/coupon/" + page + "?"));
        String q = url.substring(url.indexOf('?') + 1);
        return new JSONArray(q.substring(q.indexOf('=') + 1, q.lastIndexOf("&item=")));
    }

    @Test
    public void claimACouponInTheCentreAndSeeItUnderMyUnusedCoupons() throws Exception {
        login("13800000002");
        CouponWebActivity coupons = follow(tapTool("优惠券"));
        assertEquals(0, listOf(loaded(coupons), "user.html").length());

        link(coupons, "protocol://couponOperate?code=center&param=item1");
        JSONArray centre = listOf(loaded(coupons), "center.html");
        assertEquals(2, centre.length());
        JSONObject first = centre.getJSONObject(0);
        assertEquals(701, first.getInt("cpId"));
        // -1: the page shows its claim button
        assertEquals(-1, first.getInt("status"));
        assertEquals("[105,106,107]", centre.getJSONObject(1).getJSONArray("clsArr").toString());

        link(coupons, "protocol://couponOperate?code=fetch&param=701");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:updateCell()", loaded(coupons));

        // back to my coupons: the page asks with a delay
        link(coupons, "protocol://couponOperate?code=user&param=item1&delay=1");
        advance(600);
        JSONArray mine = listOf(loaded(coupons), "user.html");
        assertEquals(1, mine.length());
        assertEquals("全场满100减10", mine.getJSONObject(0).getString("name"));
        assertEquals(1, post("CouponUserFilter", json("UserCpStatus", "1")).getJSONArray("DATA").length());
    }

    @Test
    public void theStatusTabsAndTheLinksToUseACoupon() throws Exception {
        login("13800000001");
        CouponWebActivity coupons = follow(tapTool("优惠券"));
        link(coupons, "protocol://couponOperate?code=user&param=item3");
        assertTrue(loaded(coupons).endsWith("&item=item3"));
        assertEquals("春季满50减5", listOf(loaded(coupons), "user.html").getJSONObject(0).getString("name"));

        // a coupon for some products opens their list, one for all the category tab
        link(coupons, "protocol://couponOperate?code=category&clsIds=" + Uri.encode("105,106,107"));
        Intent list = shadowOf(coupons).getNextStartedActivity();
        assertEquals(ClassifyListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("105,106,107", list.getStringExtra("coupon"));
        assertTrue(coupons.isFinishing());
        CouponWebActivity again = start(CouponWebActivity.class, null);
        link(again, "protocol://couponOperate?code=main");
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, UserInfo.instance().getTabBarTag());
    }

    @Test
    public void aCouponIsClaimedOnceAndOnlyWhenLoggedIn() throws Exception {
        MainActivity main = mainTab(4);
        // the home feed's coupon centre link (page type 10)
        TemplateJumpParser.parse(main, 10, new JSONObject());
        CouponWebActivity centre = follow(shadowOf(main).getNextStartedActivity());
        assertEquals(2, listOf(loaded(centre), "center.html").length());
        link(centre, "protocol://couponOperate?code=fetch&param=701");
        assertEquals(TFLoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        login("13800000002");
        link(centre, "protocol://couponOperate?code=fetch&param=701");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        link(centre, "protocol://couponOperate?code=fetch&param=701");
        assertEquals("优惠券领取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, post("CouponUserFilter", json("UserCpStatus", "1")).getJSONArray("DATA").length());
        // opened from the centre link, "my coupons" closes the page
        link(centre, "protocol://couponOperate?code=user&param=item1&delay=1");
        assertTrue(centre.isFinishing());
    }
}
