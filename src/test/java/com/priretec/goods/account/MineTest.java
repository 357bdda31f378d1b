/*
 * Drives the Mine tab and the screens it opens through Robolectric, checking what they show
 * against the backend's own answers, fetched with post and page, and checking which activity each
 * tap starts. Where a test needs an account it first logs in with a phone number, then opens the
 * tab with mineTab and moves on with tap, which clicks, settles and builds the next started
 * activity from its intent. The logged-out paths, the version check from preferences or package
 * info, the web page's protocol bridge, and Glide's disk cache each get their own test.
 */
package com.priretec.goods.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.priretec.goods.AppUrl;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.QRCodeActivity;
import com.priretec.goods.launch.LaunchSplash;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.setting.AboutUSActivity;
import com.priretec.goods.setting.FeedbackActivity;
import com.priretec.goods.setting.SettingActivity;
import com.priretec.goods.user.FavoriteActivity;
import com.priretec.goods.user.NickNameActivity;
import com.priretec.goods.user.UserInfoActivity;
import com.priretec.goods.webview.NormalWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I and the logout: the Mine tab, settings, profile, favourites, share QR and member web pages. */
public class MineTest extends AccountTestCase {

    @Test
    public void mineTabShowsTheAccountAndOpensItsEntries() throws Exception {
        login("13800000001");
        Activity main = mineTab().get();
        assertEquals("张小棉", text(main.findViewById(R.id.personal_header_nick_name)));
        assertEquals("邀请码:100001", text(main.findViewById(R.id.personal_header_invite_code)));
        // The header and counters are compared with the backend's profit overview and order
        // counts, not fixed numbers; requiring a total above zero and a pending-receipt count
        // above zero keeps the comparison from passing on empty defaults.
        double total = post("ProfitOverviewFilter", json("USER_ID", "10001")).getJSONObject("DATA").getDouble("TOTAL_AMOUNT");
        JSONObject counts = post("OrderRemidFilter", null).getJSONObject("DATA");
        assertTrue(total > 0 && counts.getInt("YET_RECEIVED") > 0);
        // The amount and counts arrive asynchronously, so waitFor polls until the text matches.
        // For example, a total of 12.5 is expected as "¥" followed by
        // MallUtil.doubleToString(12.5).
        waitFor(() -> text(main.findViewById(R.id.personal_cash_amount)).equals("¥" + MallUtil.doubleToString(total)));
        waitFor(() -> shown(main.findViewById(R.id.personal_scroll_wrap), "待收货(" + counts.optInt("YET_RECEIVED") + ")") != null);

        // Each pair is an entry title and the class under com.priretec.goods that it must start.
        // The last title embeds the pending-payment count from the same order-count answer, so it
        // is found only once the counters have loaded.
        String[][] entries = {{"我的收藏", "user.FavoriteActivity"}, {"收货地址", "user.AddressActivity"}, {"设置", "setting.SettingActivity"},
                {"我的团队", "webview.NormalWebActivity"}, {"我的店铺", "store.TFStoreActivity"}, {"我的收益", "income.IncomeRecordActivity"},
                {"尊享会员卡", "invite.InviteProgressActivity"}, {"拼团", "groupbuy.GroupBuyActivity"}, {"众筹", "funding.MineFundingActivity"},
                {"优惠券", "webview.CouponWebActivity"}, {"商学院", "main.tf.TemplateActivity"}, {"待付款(" + counts.optInt("YET_PAID") + ")", "order.MyOrderActivity"}};
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // exactly the activity it started, and the queue is empty again for the next entry.
        for (String[] e : entries) {
            entry(main, e[0]).performClick();
            assertEquals(e[0], "com.priretec.goods." + e[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The QR icon in the header is not one of the list entries, so it is clicked by id.
        main.findViewById(R.id.personal_header_qr_code).performClick();
        assertEquals(QRCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheAccountAndMineShowsLoggedOut() throws Exception {
        login("13800000001");
        ActivityController<MainActivity> main = mineTab();
        ActivityController<SettingActivity> setting = tap(main.get(), entry(main.get(), "设置"), SettingActivity.class);
        // Logging out from settings must clear both the in-memory UserInfo login and the stored
        // user id, and must close the settings screen.
        click(setting.get(), R.id.setting_logout);

        assertFalse(UserInfo.instance().isLogin());
        assertEquals("", MallUtil.getUserId(context));
        assertTrue(setting.get().isFinishing());
        // Main is paused and resumed so its resume step runs against the cleared account before
        // the header is checked.
        main.pause().resume();
        settle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.personal_header_none).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.personal_header_user_wrap).getVisibility());
        // entry asserts that the title exists, so this checks that the pending-payment counter
        // shows 0 when no one is logged in.
        entry(main.get(), "待付款(0)");
    }

    @Test
    public void editNicknameAndPortrait() throws Exception {
        login("13800000001");
        ActivityController<SettingActivity> setting = open(SettingActivity.class, new Intent());
        ActivityController<UserInfoActivity> info = tap(setting.get(), setting.get().findViewById(R.id.setting_user_info), UserInfoActivity.class);
        assertEquals("张小棉", text(info.get().findViewById(R.id.user_info_nick)));
        ActivityController<NickNameActivity> nick = tap(info.get(), info.get().findViewById(R.id.user_info_nick_row), NickNameActivity.class);
        assertEquals("张小棉", text(nick.get().findViewById(R.id.nick_name_text)));
        // Submitting the new name finishes the screen only after the request completes, so
        // runUntil drives the looper and the clock until isFinishing holds.
        type(nick.get(), R.id.nick_name_text, "棉花糖");
        click(nick.get(), R.id.nick_name_submit);
        runUntil(nick.get()::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The resumed profile screen must show the new name, and the backend's profile record must
        // hold it as well.
        info.pause().resume();
        assertEquals("棉花糖", text(info.get().findViewById(R.id.user_info_nick)));
        assertEquals("棉花糖", profile("10001").getString("NICK_NAME"));

        // The portrait row starts an ACTION_PICK. The test answers it the way a gallery would,
        // with a PNG downloaded from the file server into the cache directory.
        click(info.get(), R.id.user_info_portrait_row);
        Intent pick = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(context.getCacheDir(), "me.png");
        try (InputStream in = new URL(AppUrl.fileUrl() + "me.png").openStream(); FileOutputStream out = new FileOutputStream(png)) {
            out.write(in.readAllBytes());
        }
        shadowOf(info.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Both the nickname save and the portrait upload show the same toast text, so a count of
        // two is what tells that the second toast has arrived.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        String portrait = profile("10001").getString("PORTRAIT");
        // The stored portrait is a URL under the file server, UserInfo mirrors it, and the
        // nickname saved earlier survives the portrait update.
        assertTrue(portrait, portrait.startsWith(AppUrl.fileUrl()));
        assertEquals(portrait, UserInfo.instance().getPortrait());
        assertEquals("棉花糖", profile("10001").getString("NICK_NAME"));
    }

    @Test
    public void clearTheCacheOpenFeedbackAndAboutWithAStoredNewerVersion() throws Exception {
        ActivityController<SettingActivity> setting = open(SettingActivity.class, new Intent());
        // an image Glide fetched stays in its disk cache until the cache is cleared
        FutureTarget<File> image = GlideApp.with(context).downloadOnly().load(AppUrl.fileUrl() + "common/cache.png").submit();
        // downloadOnly writes the fetched file into Glide's disk cache. Waiting on the future
        // ensures cached names a file that really exists.
        waitFor(image::isDone);
        File cached = image.get();
        assertTrue(cached.exists());
        // The toast is checked immediately, while the file's removal is polled for with waitFor.
        setting.get().findViewById(R.id.setting_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !cached.exists());

        ActivityController<FeedbackActivity> feedback = tap(setting.get(), setting.get().findViewById(R.id.setting_feedback), FeedbackActivity.class);
        assertEquals("意见反馈", text(feedback.get().findViewById(R.id.topbar_title)));

        ActivityController<AboutUSActivity> about = tap(setting.get(), setting.get().findViewById(R.id.setting_about_us), AboutUSActivity.class);
        assertEquals("v1.0", text(about.get().findViewById(R.id.about_version_num)));
        // With no newer version stored, tapping the version row shows no dialog at all.
        click(about.get(), R.id.rl_version);
        assertNull(ShadowDialog.getLatestDialog());

        // Storing "1.1" under "version" in the "sp_tools" preferences makes the same tap offer an
        // update over the current 1.0.
        context.getSharedPreferences("sp_tools", 0).edit().putString("version", "1.1").commit();
        click(about.get(), R.id.rl_version);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本1.1,当前版本1.0,是否更新?", text(dialog.findViewById(android.R.id.message)));

        // The agreement link opens the generic web screen, titled through its "title" extra.
        ActivityController<NormalWebActivity> agreement = tap(about.get(), about.get().findViewById(R.id.about_us_protocol), NormalWebActivity.class);
        assertEquals("用户协议", agreement.get().getIntent().getStringExtra("title"));
    }

    @Test
    public void settingsAndAboutTellOfTheNewerVersionTheBackendGives() throws Exception {
        // the start screen keeps the backend's settings; the seed's latest version is 1.1
        open(LaunchSplash.class, new Intent());
        // Running LaunchSplash first stores the backend's settings, so settings shows its update
        // marker and the about screen offers 1.1.
        ActivityController<MainActivity> main = mineTab();
        ActivityController<SettingActivity> setting = tap(main.get(), entry(main.get(), "设置"), SettingActivity.class);
        assertEquals(View.VISIBLE, setting.get().findViewById(R.id.view_need_update).getVisibility());
        ActivityController<AboutUSActivity> about = tap(setting.get(), setting.get().findViewById(R.id.setting_about_us), AboutUSActivity.class);
        click(about.get(), R.id.rl_version);
        assertEquals("发现新版本1.1,当前版本1.0,是否更新?", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // an app of that version is told of none
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.1";
        open(LaunchSplash.class, new Intent());
        assertEquals(View.GONE, tap(main.get(), entry(main.get(), "设置"), SettingActivity.class).get().findViewById(R.id.view_need_update).getVisibility());
    }

    @Test
    public void favouritesOpenTheShopAndTheProduct() throws Exception {
        login("13800000001");
        Activity main = mineTab().get();
        ActivityController<FavoriteActivity> fav = tap(main, entry(main, "我的收藏"), FavoriteActivity.class);
        ListView list = fav.get().findViewById(R.id.favorite_list_view);
        // The adapter is set once the favourites answer arrives. layout then measures the screen
        // at 1080x1920 so that getChildAt(0) returns a real row.
        waitFor(() -> list.getAdapter() != null);
        layout(fav.get());
        // The expected name is the first entry of the backend's favourite-store answer, and the
        // list must hold exactly that one row.
        String shop = post("FavoriteStoreFilter", null).getJSONObject("DATA").getJSONArray("PRODUCT_CLS_LIST").getJSONObject(0).getString("NAME");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(shop, text(list.getChildAt(0).findViewById(R.id.favorite_item_name)));
        // Clicking the shop row starts ShopActivity with id "502" and finishes the favourites
        // screen.
        shadowOf(list).performItemClick(0);
        assertEquals("502", next(fav.get(), ShopActivity.class).get().getIntent().getStringExtra("id"));
        assertTrue(fav.get().isFinishing());

        // A fresh favourites screen is opened for the product tab because the first one has
        // finished.
        fav = open(FavoriteActivity.class, new Intent());
        ListView products = fav.get().findViewById(R.id.favorite_list_view);
        waitFor(() -> products.getAdapter() != null);
        click(fav.get(), R.id.favorite_top_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 1);
        layout(fav.get());
        // The expected price comes from the first product on the backend's first page of 20,
        // formatted with MallUtil.doubleToString.
        JSONObject liked = page("FavoriteProductFilter", 0, 20, null).getJSONObject("DATA").getJSONArray("PRODUCT_CLS_LIST").getJSONObject(0);
        assertEquals("¥" + MallUtil.doubleToString(liked.getDouble("SALE_PRICE")), text(products.getChildAt(0).findViewById(R.id.favorite_item_value)));
        // Clicking that product row starts TFProductActivity with id "105".
        shadowOf(products).performItemClick(0);
        Intent product = shadowOf(fav.get()).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("105", product.getStringExtra("id"));
    }

    @Test
    public void shareQrShowsTheUsersCode() throws Exception {
        login("13800000001");
        Activity main = mineTab().get();
        ActivityController<QRCodeActivity> qr = tap(main, main.findViewById(R.id.personal_header_qr_code), QRCodeActivity.class);
        ImageView image = qr.get().findViewById(R.id.qr_code_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // the code image of the share page, loaded from the stand-in (square, unlike the placeholder)
        Request request = (Request) image.getTag(R.id.glide_tag);
        // Waiting for the request to complete makes sure the drawable checked is the loaded
        // bitmap, not the one set before the load.
        waitFor(request::isComplete);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(code.getWidth(), code.getHeight());
    }

    @Test
    public void memberWebPageAndItsBridge() throws Exception {
        login("13800000001");
        ActivityController<MainActivity> main = mineTab();
        ActivityController<NormalWebActivity> web = tap(main.get(), entry(main.get(), "我的团队"), NormalWebActivity.class);
        WebView view = (WebView) ((android.view.ViewGroup) web.get().findViewById(R.id.normal_web_wrap_view)).getChildAt(0);
        // The loaded URL is the team page with user id 10001 appended. The part after "/page/" is
        // fetched directly and must contain the second account's nickname.
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(AppUrl.UserTeam() + "10001", url);
        assertTrue(webPage(url.substring(url.indexOf("/page/") + 6)).contains("李木木"));

        bridge(view, "protocol://router/product?param={\"id\":101}");
        Intent product = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(TFProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("id"));
        bridge(view, "protocol://inviteUser?method=paste&param=100001");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // the page tells that the account was unbound: after the alert the user is logged out, back on main, at login
        bridge(view, "protocol://bindResult?error_msg=账号已解绑");
        // Confirming the unbind alert logs the user out and starts MainActivity. The existing
        // main, once resumed, then starts TFLoginActivity.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(UserInfo.instance().isLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(web.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().resume();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // the page closes itself after its alert
        assertFalse(web.get().isFinishing());
        // goBack shows its alert and finishes the page only when the positive button is pressed,
        // which is why isFinishing was false just before.
        bridge(view, "protocol://goBack?alert=已完成");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void mineGatesWhenLoggedOutAndByGradeOrShop() throws Exception {
        ActivityController<MainActivity> c = mineTab();
        Activity main = c.get();
        // Logged out, the cash amount shows ¥0.00 and the tutorial entry still opens with code
        // ROOKIE_ARTICLE_LIST. Each account entry instead redirects to TFLoginActivity.
        assertEquals("¥0.00", text(main.findViewById(R.id.personal_cash_amount)));
        entry(main, "新手教程").performClick();
        assertEquals("ROOKIE_ARTICLE_LIST", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
        for (String title : new String[]{"我的收藏", "待付款(0)", "我的团队"}) {
            entry(main, title).performClick();
            assertEquals(title, TFLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Logged out, settings has no logout row and no profile row, so findViewById returns null
        // for both.
        ActivityController<SettingActivity> setting = tap(main, entry(main, "设置"), SettingActivity.class);
        assertNull(setting.get().findViewById(R.id.setting_logout));
        assertNull(setting.get().findViewById(R.id.setting_user_info));

        // grade 1 and no shop
        login("13800000002");
        // The second account logs in while main is paused, and the resume refreshes the header.
        // This account gets a refusal toast for the higher invite tier, starts the normal tier
        // with level 1, and gets a toast and no started activity from the shop entry.
        c.pause().resume();
        settle();
        assertEquals("李木木", text(main.findViewById(R.id.personal_header_nick_name)));
        main.findViewById(R.id.personal_invite_super_vip).performClick();
        assertEquals("您暂时不能邀请该级别会员，快去升级会员权限吧~", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.personal_invite_normal_vip).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("level", 0));
        entry(main, "我的店铺").performClick();
        assertEquals("您还没有店铺权限~~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyNicknameAndNoFavourites() throws Exception {
        login("13800000002");
        ActivityController<NickNameActivity> nick = open(NickNameActivity.class, new Intent());
        // An empty nickname is refused with a toast and the screen stays open. Resubmitting the
        // current name 李木木 finishes the screen, and the toast count stays at 1.
        type(nick.get(), R.id.nick_name_text, "");
        click(nick.get(), R.id.nick_name_submit);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.get().isFinishing());
        type(nick.get(), R.id.nick_name_text, "李木木");
        click(nick.get(), R.id.nick_name_submit);
        assertTrue(nick.get().isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());

        ActivityController<FavoriteActivity> fav = open(FavoriteActivity.class, new Intent());
        ListView list = fav.get().findViewById(R.id.favorite_list_view);
        // This account has no favourites. Each waitFor outlasts a loading dialog, and after both
        // tabs the list still has no adapter.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(fav.get(), R.id.favorite_top_product);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(list.getAdapter());
    }

    /** The Mine tab's entry with this title (icon and title in one clickable item). */
    private static View entry(Activity main, String title) {
        // The parent of the title's text view is returned so that performClick reaches the item's
        // listener; a missing title fails with the title itself as the message.
        View v = shown(main.findViewById(R.id.personal_scroll_wrap), title);
        assertNotNull(title, v);
        return (View) v.getParent();
    }

    private static void bridge(WebView view, String url) throws InterruptedException {
        // shouldOverrideUrlLoading is called directly, as a navigation would call it, then settle
        // lets the resulting dialogs and started activities take place.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        settle();
    }

    private JSONObject profile(String userId) throws Exception {
        // Reads the first record of the ProfileFilter DATA array for this user straight from the
        // backend, independent of the app's own state.
        return post("ProfileFilter", json("USER_ID", userId)).getJSONArray("DATA").getJSONObject(0);
    }
}
