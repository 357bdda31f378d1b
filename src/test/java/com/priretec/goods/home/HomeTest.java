/*
 * Drives MainActivity's home tab against the test server: the feed's first page and the paging
 * that scrolling triggers, the screens its taps open, the check-in button, the scan button, the
 * group-buy ticker and the message list. Every test reaches the screen through home() or
 * launched(), finds views by their shown text with shown() and all(), taps them with tap() and
 * reads the started intent with next(). next() pops the started intent, so each assertion reads
 * the screen opened by the tap just before it. Backend state is set up or checked directly with
 * post() and page().
 */
package com.priretec.goods.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.attach.SeckillActivity;
import com.priretec.goods.extra.PromotionActivity;
import com.priretec.goods.funding.FundingActivity;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NewsActivity;
import com.priretec.goods.main.mainfragment.Container02View;
import com.priretec.goods.main.tf.TemplateActivity;
import com.priretec.goods.product.NewShopActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.webview.NormalWebActivity;
import com.google.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (MainActivity tab 0, NewTFMainFragment) against the backend stand-in. */
public class HomeTest extends Screens {

    /**
     * The first page is checked before any scroll, then two scrolls to the bottom load the second
     * page and then an empty third.
     */
    @Test
    public void homeFeedShowsItsBlocksAndLoadsTheNextPageOnScroll() throws Exception {
        MainActivity a = home();
        View feed = a.findViewById(R.id.tf_main_frame_layout);
        // banners, the flash sale with its session and prices, entries, coupon, funding, recommended products
        assertEquals(3, all(feed, ViewPager.class).get(0).getAdapter().getCount() / 200);
        assertNotNull(shown(feed, "今日秒杀"));
        assertNotNull(shown(feed, "¥49.00"));
        assertNotNull(shown(feed, "领券中心"));
        assertNotNull(shown(feed, "全场满100减10"));
        assertNotNull(shown(feed, "手工羊毛围巾（众筹）"));
        assertNotNull(shown(feed, "胡桃木砧板"));
        // No channel view exists until the second page arrives, so this list being empty shows
        // that only the first page has loaded so far.
        assertTrue(all(feed, Container02View.class).isEmpty());

        // scrolling to the end asks for the next page: the category channels and the brand videos
        ScrollView scroll = all(feed, ScrollView.class).get(0);
        // Scrolling by the full height of the scroll view's only child reaches the end, which is
        // what triggers the next page request.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        // advance(100) lets delayed work run after settle(), so that the channel view from the
        // second page has been added before it is looked up.
        advance(100);
        Container02View channels = all(feed, Container02View.class).get(0);
        assertNotNull(shown(channels, "休闲直筒长裤"));
        assertNotNull(shown(feed, "一件T恤的诞生"));
        // Tapping the channel label swaps the listed products: the grouped bedding set appears and
        // the trousers from the first channel disappear.
        tap(shown(channels, "家居"));
        assertNotNull(shown(channels, "天丝四件套（拼团）"));
        assertNull(shown(channels, "休闲直筒长裤"));

        // the page after that is empty and ends the paging
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        // The third page is empty, so no second channel view is added and the count stays at 1.
        assertEquals(1, all(feed, Container02View.class).size());
    }

    /**
     * While the server property points at an unusable address, the page request fails, and the
     * test checks that paging is not stopped for good.
     */
    @Test
    public void aFailedPageRequestLetsTheNextScrollAskAgain() throws Exception {
        MainActivity a = home();
        View feed = a.findViewById(R.id.tf_main_frame_layout);
        ScrollView scroll = all(feed, ScrollView.class).get(0);
        // Port 1 on the loopback address is expected to refuse the connection, so the next page
        // request fails.
        System.setProperty("goods.server", "http://127.0.0.1:1");
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        assertTrue(all(feed, Container02View.class).isEmpty());
        // The real server address is restored before the retry; otherwise the second request would
        // fail too.
        System.setProperty("goods.server", server.url());
        // Scrolling back to the top first makes the following scroll a new arrival at the end; two
        // scrolls to the same bottom offset in a row would not change the position.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        assertNotNull(shown(all(feed, Container02View.class).get(0), "休闲直筒长裤"));
    }

    /**
     * No login happens in this test, so the taps that need a user open the login screen instead.
     */
    @Test
    public void homeTapsOpenTheirScreens() throws Exception {
        MainActivity a = home();
        View feed = a.findViewById(R.id.tf_main_frame_layout);
        tap(shown(feed, "服装"));
        Intent i = next();
        assertOpens(TemplateActivity.class, i);
        assertEquals("top_category_clothes", i.getStringExtra("code"));
        // The category entry opens the template screen with the category code and type 3; the
        // topic entry below must carry the same code.
        assertEquals(3, i.getIntExtra("type", 0));
        tap(shown(feed, "服装专题"));
        assertEquals("top_category_clothes", next().getStringExtra("code"));
        tap(shown(feed, "领券中心"));
        assertOpens(CouponWebActivity.class, next());
        tap(shown(feed, "众筹"));
        assertOpens(FundingActivity.class, next());
        tap(shown(feed, "更多"));
        assertOpens(FundingActivity.class, next());
        tap(shown(feed, "拼团"));
        // The group-buy and customer-service entries both need a signed-in user, so they open
        // TFLoginActivity here.
        assertOpens(TFLoginActivity.class, next());
        tap(shown(feed, "客服"));
        assertOpens(TFLoginActivity.class, next());
        tap(shown(feed, "棉语旗舰店"));
        i = next();
        assertOpens(NewShopActivity.class, i);
        assertEquals("501", i.getStringExtra("id"));
        tap(shown(feed, "邀请有礼"));
        i = next();
        assertOpens(NormalWebActivity.class, i);
        // The invite link is built from the server's own address plus a share code, so it is
        // compared against server.url().
        assertEquals(server.url() + "/page/oauth?shareCode=10001", i.getStringExtra("url"));
        tap(shown(feed, "¥49.00"));
        i = next();
        assertOpens(TFProductActivity.class, i);
        assertEquals("101", i.getStringExtra("id"));
        tap(shown(feed, "胡桃木砧板"));
        assertEquals("106", next().getStringExtra("id"));

        // the banners: promotion, product (after its detail is asked), flash sale
        ViewPager pager = all(feed, ViewPager.class).get(0);
        Class<?>[] opens = {PromotionActivity.class, TFProductActivity.class, SeckillActivity.class};
        // The flash-sale banner opens its screen without an id extra, so its expected id is null.
        String[] ids = {"1", "105", null};
        for (int k = 0; k < 3; k++) {
            // 300 is a multiple of 3, so positions 300, 301 and 302 are expected to show the
            // first, second and third banner, in the order the opens and ids arrays list them.
            pager.setCurrentItem(300 + k, false);
            advance(20);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager keeps its neighbour pages laid out beside the current one, so only the
                // child whose left edge matches the scroll offset is the banner in view and gets
                // the tap.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    tap(pager.getChildAt(c));
                }
            }
            i = next();
            assertOpens(opens[k], i);
            assertEquals(ids[k], i.getStringExtra("id"));
        }

        // the top bar: search and messages
        tap(a.findViewById(R.id.main_top_search));
        assertOpens(SearchActivity.class, next());
        tap(a.findViewById(R.id.tf_main_news));
        assertOpens(NewsActivity.class, next());
    }

    @Test
    public void checkInFromTheTopBarHidesTheButton() throws Exception {
        login("13800000001");
        MallUtil.preload(context);
        // launched() does not run the preload itself, so the test waits until the preload has set
        // the check-in flag before it opens the screen.
        waitFor(() -> UserInfo.instance().isShowCheckin());
        MainActivity a = launched();
        View button = a.findViewById(R.id.tf_main_check_in);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(button);
        // The toast reports 10 points added, and the button hides right after a successful
        // check-in.
        assertEquals("签到成功，积分+10", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.getVisibility());
        // the backend counted it: the day's second check-in is refused, and the points went up
        JSONObject again = post("Checkin", json("USER_ID", "10001"));
        assertEquals("今天已经签到过了", again.getJSONObject("DATA").getString("MESSAGE"));
        // The score that comes back includes the 10 points from this check-in.
        assertEquals(510, post("ScoreFilter", json("USER_ID", "10001")).getJSONObject("DATA").getInt("SCORE"));
    }

    @Test
    public void checkInNeedsALoginAndThePreload() throws Exception {
        MallUtil.preload(context);
        waitFor(() -> UserInfo.instance().isShowCheckin());
        MainActivity a = launched();
        assertEquals(View.GONE, a.findViewById(R.id.tf_main_check_in).getVisibility());
        // The first screen is finished so that the second launch is a fresh MainActivity that
        // reads the new preload.
        a.finish();

        // checked in today: the next launch's preload no longer offers it
        login("13800000001");
        post("Checkin", json("USER_ID", "10001"));
        MallUtil.preload(context);
        // This time the wait is for the flag to turn false, since the day's check-in already
        // happened through post().
        waitFor(() -> !UserInfo.instance().isShowCheckin());
        a = launched();
        assertEquals(View.GONE, a.findViewById(R.id.tf_main_check_in).getVisibility());
    }

    @Test
    public void scanOpensTheShopOrProductItNames() throws Exception {
        MainActivity a = home();
        ShadowActivity sa = shadowOf(a);
        // without the camera the first tap only asks for it
        tap(a.findViewById(R.id.tf_main_scan));
        // Without the camera permission the tap starts an activity for result with this request
        // code rather than the capture screen.
        assertEquals(11003, sa.getNextStartedActivityForResult().requestCode);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // One scan is a shop path ending in its id, the other an app route naming a product; each
        // must open its own screen with the id taken from the text.
        String[] scanned = {"https://shop.example/shop/502", "https://shop.example/app?route=product/105"};
        Class<?>[] opens = {ShopActivity.class, TFProductActivity.class};
        String[] ids = {"502", "105"};
        for (int k = 0; k < 2; k++) {
            tap(a.findViewById(R.id.tf_main_scan));
            ShadowActivity.IntentForResult scan = sa.getNextStartedActivityForResult();
            assertOpens(CaptureActivity.class, scan.intent);
            // The capture screen is started by itself. Its text field takes the scanned text, and
            // its result is then handed back to MainActivity with receiveResult, as the camera
            // flow would do.
            CaptureActivity capture = start(CaptureActivity.class, null);
            ((TextView) all(capture.getWindow().getDecorView(), android.widget.EditText.class).get(0)).setText(scanned[k]);
            tap(shown(capture.getWindow().getDecorView(), "OK"));
            sa.receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            settle();
            Intent i = next();
            assertOpens(opens[k], i);
            assertEquals(ids[k], i.getStringExtra("id"));
        }
    }

    @Test
    public void groupBuyTickerOpensTheGroup() throws Exception {
        // 李木木 opens a group for the bedding set (the order stays unpaid)
        login("13800000002");
        // The order uses SALE_TYPE 4 with an ASSEMBLE_ID, which opens a group; the test then reads
        // the new group's id from the newest entry of AssembleActivityNews.
        JSONObject line = json("ID", 10700, "LM_PROD_CLS_ID", 107, "PRICE", 269, "QTY", 1, "NUMBER", 1, "WEIGHT", 2.0);
        JSONObject order = json("DELIVERY_TYPE", 1, "RECEIVER", "李木木", "TEL_PHONE", "13800000002", "PROVINCE", "上海市", "CITY", "上海市",
                "COUNTY", "徐汇区", "ADDRESS", "漕溪北路18号", "SALE_TYPE", 4, "ASSEMBLE_ID", 1, "CART_GROUPS", new JSONArray().put(json("STORE_ID", 502,
                        "STORE_NAME", "木作家居馆", "IS_DELIVERY_FREE", 0, "PRODUCTS", new JSONArray().put(line))));
        assertEquals(200, post("OrderAdd", order).getInt("CODE"));
        int group = page("AssembleActivityNews", 0, 1, json()).getJSONArray("DATA").getJSONObject(0).getInt("ID");
        // The user is logged out before the home screen opens, so the ticker is shown to a
        // visitor.
        UserInfo.instance().logout();

        MainActivity a = home();
        // advance(1000) gives the ticker time to fetch and show the first group's notice.
        advance(1000);
        TextView notice = shown(a.findViewById(R.id.tf_main_frame_layout), "李木木发起了拼团");
        assertNotNull(notice);
        tap(notice);
        Intent i = next();
        assertOpens(MineAssembleActivity.class, i);
        assertEquals(String.valueOf(group), i.getStringExtra("assemble"));
        MineAssembleActivity page = start(MineAssembleActivity.class, i);
        assertNotNull(shown(page.getWindow().getDecorView(), "天丝四件套（拼团）"));

        // a poll with no new group keeps the ticker going, and the next group shows
        advance(10000);
        login("13800000001");
        assertEquals(200, post("OrderAdd", order).getInt("CODE"));
        advance(10000);
        assertNotNull(shown(a.findViewById(R.id.tf_main_frame_layout), "张小棉发起了拼团"));
    }

    @Test
    public void newsListsMessagesAndOpensProductOrShop() throws Exception {
        login("13800000001");
        MainActivity a = home();
        tap(a.findViewById(R.id.tf_main_news));
        NewsActivity news = start(NewsActivity.class, next());
        ListView list = news.findViewById(R.id.news_list_view);
        // The signed-in user has three messages, listed newest first.
        assertEquals(3, list.getAdapter().getCount());
        // newest first: the shop, the product, then the welcome that opens nothing
        shadowOf(list).performItemClick(0);
        Intent shop = next();
        assertOpens(ShopActivity.class, shop);
        assertEquals("502", shop.getStringExtra("id"));
        shadowOf(list).performItemClick(1);
        Intent product = next();
        assertOpens(TFProductActivity.class, product);
        assertEquals("105", product.getStringExtra("id"));
        shadowOf(list).performItemClick(2);
        // The welcome message opens nothing, so no intent was started and next() returns null.
        assertNull(next());
    }
}
