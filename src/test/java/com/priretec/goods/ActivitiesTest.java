/*
 * Runs every activity the app's manifest declares through one lifecycle under Robolectric and
 * collects the failures instead of stopping at the first. For each class the loop logs out, logs
 * in with a fixed number when the class is in GATED, builds the intent from starters() or a plain
 * one, then sets the activity up, lets replies and timers run, and destroys it. Exceptions thrown
 * on other threads are caught by a temporary default handler and charged to the screen being run.
 * Starters build intents three ways: directly, by running a screen's own start helper from a bare
 * host activity (via), or by opening the calling screen and tapping the view a user taps (sent).
 * The data they read comes from requests made through the inherited post and page helpers.
 */
package com.priretec.goods;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.MaterialShareActivity;
import com.priretec.goods.extra.PromotionActivity;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.extra.QRCodeActivity;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.GroupBuyActivity;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.income.DailyReportActivity;
import com.priretec.goods.income.FetchIncomeActivity;
import com.priretec.goods.income.FetchRecordActivity;
import com.priretec.goods.income.HistoryReportActivity;
import com.priretec.goods.income.IncomeDetailActivity;
import com.priretec.goods.income.IncomeRecordActivity;
import com.priretec.goods.income.RecordReport;
import com.priretec.goods.invite.InviteMemberActivity;
import com.priretec.goods.invite.InviteProgressActivity;
import com.priretec.goods.invite.InviteShareActivity;
import com.priretec.goods.kefu.ChatActivity;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.InviteBindActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.main.NotePersonalActivity;
import com.priretec.goods.main.tf.TemplateActivity;
import com.priretec.goods.module.bank.MineBankCardAddActivity;
import com.priretec.goods.module.bank.MineBankCardMainActivity;
import com.priretec.goods.module.comment.NewAppraiseActivity;
import com.priretec.goods.module.comment.PraiseResultActivity;
import com.priretec.goods.module.comment.ProductNewAppraiseActivity;
import com.priretec.goods.module.photoChoose.CommentMainActivity;
import com.priretec.goods.module.photoChoose.ImageTagActivity;
import com.priretec.goods.module.photoChoose.NoteDetialsActivity;
import com.priretec.goods.module.photoChoose.NoteReleaseActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.module.photoChoose.PreviewVideoActivity;
import com.priretec.goods.module.photoChoose.VideoReleaseActivity;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.fragment.UpdateVideoCoverActivity;
import com.priretec.goods.module.photoChoose.videoplay.VideoPlayActivity;
import com.priretec.goods.module.selfmention.SelfMentionActivity;
import com.priretec.goods.note.activity.NoteTvListActivity;
import com.priretec.goods.note.activity.detail.NoteTVDetailActivity;
import com.priretec.goods.note.mineNote.MineNoteActivity;
import com.priretec.goods.note.noteTopic.NoteTopicActivity;
import com.priretec.goods.order.AssembleOrderActivity;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.order.OrderRefundActivity;
import com.priretec.goods.pay.InvoiceActivity;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.pay.PayResultActivity;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.ClassifyRecyclerActivity;
import com.priretec.goods.product.NewShopActivity;
import com.priretec.goods.product.ProductActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.product.beans.MaterialItemData;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.ProductAppraiseActivity;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.setting.ChangePasswordActivity;
import com.priretec.goods.store.BrandShopActivity;
import com.priretec.goods.store.TFApplyStoreActivity;
import com.priretec.goods.store.TFSpecialSaleActivity;
import com.priretec.goods.store.TFStoreActivity;
import com.priretec.goods.store.TFStoreEditActivity;
import com.priretec.goods.user.AddressActivity;
import com.priretec.goods.user.ApplyStoreActivity;
import com.priretec.goods.user.AppraiseActivity;
import com.priretec.goods.user.ExpressActivity;
import com.priretec.goods.user.FavoriteActivity;
import com.priretec.goods.user.MineStoreActivity;
import com.priretec.goods.user.NewAddressActivity;
import com.priretec.goods.user.NickNameActivity;
import com.priretec.goods.user.OrderActivity;
import com.priretec.goods.user.OrderDetailActivity;
import com.priretec.goods.user.OrderInfo;
import com.priretec.goods.user.RefundActivity;
import com.priretec.goods.user.UserInfoActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.webview.NormalWebActivity;
import com.priretec.goods.webview.ReturnActivity;
import com.zhihu.matisse.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity of the manifest is created, with the extras and login state that a caller of it
 * gives, lets its start-up requests come back from the backend stand-in, and is destroyed again.
 */
public class ActivitiesTest extends ShopTestCase {

    /**
     * Builds one screen's intent; it may make requests or open other activities first, so it may
     * throw.
     */
    private interface Starter {
        Intent intent() throws Exception;
    }

    /**
     * Receives a bare host activity from via and calls a screen's start helper on it.
     */
    private interface Host {
        void start(Activity host) throws Exception;
    }

    /** Screens behind a login gate; the others start logged out. */
    private static final Set<Class<?>> GATED = new HashSet<>(Arrays.asList(WebViewActivity.class,
            QRCodeActivity.class, MineFundingActivity.class, GroupBuyActivity.class, MineAssembleActivity.class, DailyReportActivity.class,
            FetchIncomeActivity.class, FetchRecordActivity.class, HistoryReportActivity.class, IncomeDetailActivity.class,
            IncomeRecordActivity.class, InviteMemberActivity.class, InviteProgressActivity.class, InviteShareActivity.class,
            ChatActivity.class, MineBankCardAddActivity.class, MineBankCardMainActivity.class, PraiseResultActivity.class,
            ProductNewAppraiseActivity.class, ImageTagActivity.class, NoteReleaseActivity.class, PhotoChooseActivity.class,
            PreviewVideoActivity.class, VideoReleaseActivity.class, UpdateVideoCoverActivity.class, SelfMentionActivity.class,
            MineNoteActivity.class, AssembleOrderActivity.class, MyOrderActivity.class, OrderRefundActivity.class,
            InvoiceActivity.class, OrderConfirmActivity.class, PayResultActivity.class, ChangePasswordActivity.class,
            TFApplyStoreActivity.class, TFStoreActivity.class, TFStoreEditActivity.class, AddressActivity.class,
            ApplyStoreActivity.class, AppraiseActivity.class, ExpressActivity.class, FavoriteActivity.class,
            MineStoreActivity.class, NewAddressActivity.class, NickNameActivity.class, OrderActivity.class,
            OrderDetailActivity.class, RefundActivity.class, UserInfoActivity.class, CouponWebActivity.class,
            NormalWebActivity.class, ReturnActivity.class, MatisseActivity.class));

    @Test
    public void everyActivityStartsWithItsCallersExtrasAndStops() throws Exception {
        // Waits until the preload has reached UserInfo, which this test takes as
        // getHAS_ROOT_CATEGORY_PAGE() returning 1, before any screen starts.
        MallUtil.preload(context);
        waitFor(() -> UserInfo.instance().getHAS_ROOT_CATEGORY_PAGE() == 1);
        // The map is built once but each lambda runs only on its screen's turn, so its requests
        // use that screen's login state.
        Map<Class<?>, Starter> starters = starters();
        List<String> failures = new ArrayList<>();
        // A copy-on-write list because the handler below can add from other threads while this
        // thread reads and removes.
        List<Throwable> background = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept and restored after the loop, before the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background.add(e));
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // Logging out each round keeps one screen's login from carrying into the next;
                // gated screens then log in afresh.
                UserInfo.instance().logout();
                if (GATED.contains(cls)) {
                    login("13800000001");
                }
                Starter starter = starters.get(cls);
                // A screen without a starter gets an intent naming only its class.
                Intent intent = starter == null ? to(cls) : starter.intent();
                // Catches starters whose caller opened a different screen than expected; a starter
                // that captured no intent fails here with a NullPointerException instead.
                assertEquals("the caller's intent", cls.getName(), intent.getComponent().getClassName());
                // setup drives create, start and resume and makes the activity visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                settle(); // the replies to its start-up requests
                advance(5000); // its start-up timers and delayed steps
                // Pausing, stopping and destroying in order, then running timers again, exposes
                // errors in teardown and in work left behind.
                controller.pause().stop().destroy();
                advance(5000); // whatever it left running
                // An exception from a background thread during this round is rethrown so that it
                // is recorded as this screen's failure.
                if (!background.isEmpty()) {
                    throw background.remove(0);
                }
            } catch (Throwable t) {
                // Each entry is the screen's simple name and a stack trace cut down to the app's
                // and Matisse's frames.
                failures.add(cls.getSimpleName() + ": " + trace(t));
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The message gives the count and one entry per line; it is shown only when the list is
        // not empty.
        assertTrue(failures.size() + " failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** The intents as their callers build them; a screen left out gets a plain intent. */
    private Map<Class<?>, Starter> starters() {
        Map<Class<?>, Starter> s = new HashMap<>();
        // MallUtil.saveLaunchState stores "launch_guide" before MainActivity is built; the
        // OrderConfirmActivity starter does the same before it opens MainActivity.
        s.put(MainActivity.class, () -> {
            MallUtil.saveLaunchState(context, "launch_guide");
            return to(MainActivity.class);
        });
        s.put(ReturnActivity.class, () -> to(ReturnActivity.class).putExtra("order", order(json("STATUS", "4"))).putExtra("row", 0));
        // Opens ReturnActivity with those extras and, with nothing to tap, returns the intent it
        // forwards to WebViewActivity during start-up.
        s.put(WebViewActivity.class, () -> sent(s.get(ReturnActivity.class).intent(), null));
        s.put(OrderDetailActivity.class, () -> to(OrderDetailActivity.class).putExtra("info", order(json("STATUS", "3"))));
        s.put(RefundActivity.class, () -> to(RefundActivity.class).putExtra("info", order(json("STATUS", "3"))));
        s.put(AppraiseActivity.class, () -> to(AppraiseActivity.class).putExtra("order", order(json("STATUS", "4"))));
        s.put(ExpressActivity.class, () -> {
            OrderInfo o = order(json("STATUS", "3"));
            return to(ExpressActivity.class).putExtra("code", o.getOrderNo()).putExtra("image", o.getCover());
        });
        s.put(MyOrderActivity.class, () -> to(MyOrderActivity.class).putExtra("type", 0));
        s.put(OrderActivity.class, () -> to(OrderActivity.class).putExtra("type", 0));
        s.put(ProductNewAppraiseActivity.class, this::appraise);
        // The product is the parcelable the review screen's own intent carries, so the order list
        // is opened and tapped once more to get it.
        s.put(PraiseResultActivity.class, () -> via(a -> PraiseResultActivity.Companion.start(a, appraise().getParcelableExtra("product"), 5)));
        // The tapped view is the parent of R.id.rl on the review screen, not R.id.rl itself.
        s.put(MatisseActivity.class, () -> sent(appraise(), a -> (View) a.findViewById(R.id.rl).getParent()));
        s.put(PayResultActivity.class, () -> payInfo(order(json("ID", groupOrder(), "IS_ASSEMBLE", true))));
        // Both group-buy screens get the new group order's id as a string; each call places a
        // fresh order.
        s.put(MineAssembleActivity.class, () -> to(MineAssembleActivity.class).putExtra("id", String.valueOf(groupOrder())));
        s.put(AssembleOrderActivity.class, () -> to(AssembleOrderActivity.class).putExtra("id", String.valueOf(groupOrder())));
        // Puts one item in the cart first, then opens MainActivity with tab bar tag 3 and returns
        // the intent that tapping R.id.shopbag_settle_btn sends.
        s.put(OrderConfirmActivity.class, () -> {
            post("CartAdd", json("PRODUCT_ID", "10100", "PRODUCT_CLS_ID", 101, "QTY", 1));
            MallUtil.saveLaunchState(context, "launch_guide");
            UserInfo.instance().setTabBarTag(3);
            return sent(to(MainActivity.class), a -> a.findViewById(R.id.shopbag_settle_btn));
        });
        // Tapping the edit button of an address cell in AddressActivity opens NewAddressActivity;
        // MineStoreActivity's top bar right button does the same for ApplyStoreActivity.
        s.put(NewAddressActivity.class, () -> sent(to(AddressActivity.class), a -> a.findViewById(R.id.address_cell_edit)));
        s.put(ApplyStoreActivity.class, () -> sent(to(MineStoreActivity.class), a -> a.findViewById(R.id.topbar_right)));
        s.put(DailyReportActivity.class, () -> {
            // IncomeRecordActivity offers the daily report once a category 1 report has come
            JSONArray reports = post("CustomerBalanceReportFilter", json("IS_DEFAULT", 1)).getJSONObject("DATA").getJSONArray("data");
            // Scans from index 0 for the first report with REPORT_CATEGORY 1; with none,
            // getJSONObject throws once i passes the end and the screen fails.
            int i = 0;
            while (reports.getJSONObject(i).optInt("REPORT_CATEGORY") != 1) {
                i++;
            }
            return to(DailyReportActivity.class).putExtra("daily", new RecordReport(reports.getJSONObject(i)));
        });
        // The code names the level above the user's; at grade level 2 it is
        // "UPGRADE_EQUITY_MEMBER_LV3".
        s.put(InviteMemberActivity.class, () -> to(InviteMemberActivity.class).putExtra("type", 1).putExtra("code", "UPGRADE_EQUITY_MEMBER_LV" + (UserInfo.instance().getGradeLevel() + 1)));
        s.put(InviteShareActivity.class, () -> to(InviteShareActivity.class).putExtra("level", UserInfo.instance().getGradeLevel()));
        s.put(ChatActivity.class, () -> {
            // the chat account comes with the login; nothing in the app asks for it yet
            KeFuHelper.getInstance().chatAutoLogin();
            // Waits until auto-login has filled the chat name, then clears recorded starts so the
            // next started activity is the one startChat launches.
            waitFor(() -> !UserInfo.instance().getChatName().isEmpty());
            started().clearNextStartedActivities();
            KeFuHelper.getInstance().startChat();
            // startChat may start its screen later, so the test waits until one has been recorded.
            waitFor(() -> started().peekNextStartedActivity() != null);
            return started().getNextStartedActivity();
        });
        s.put(InviteBindActivity.class, () -> to(InviteBindActivity.class).putExtra("phone", "13800000009").putExtra("pwd", "123456")
                .putExtra("vaildcode", "123456").putExtra("unionId", ""));
        s.put(NotePersonalActivity.class, () -> via(a -> NotePersonalActivity.start(a, note(301))));
        s.put(CommentMainActivity.class, () -> via(a -> CommentMainActivity.start(a, 301, 0, 2, 0, false, note(301))));
        s.put(NoteDetialsActivity.class, () -> via(a -> NoteDetialsActivity.start(a, 301)));
        s.put(VideoPlayActivity.class, () -> via(a -> VideoPlayActivity.start(a, 302, 1)));
        s.put(NoteTopicActivity.class, () -> to(NoteTopicActivity.class).putExtra("topic", 1));
        s.put(NoteTvListActivity.class, () -> via(a -> TemplateJumpParser.jumpNoteTVList(a, "container_03")));
        s.put(NoteTVDetailActivity.class, () -> via(a -> TemplateJumpParser.jumpNoteTVDetail(a, 1)));
        // PhotoChooseActivity.start is handed a new View made on the host.
        s.put(PhotoChooseActivity.class, () -> via(a -> PhotoChooseActivity.start(a, new View(a))));
        s.put(ImageTagActivity.class, () -> via(a -> ImageTagActivity.start(a, photos(), false, false)));
        s.put(NoteReleaseActivity.class, () -> via(a -> NoteReleaseActivity.start(a, photos())));
        s.put(VideoReleaseActivity.class, () -> via(a -> VideoReleaseActivity.start(a, photos().get(0).getPath(), video())));
        s.put(PreviewVideoActivity.class, () -> via(a -> PreviewVideoActivity.start(video(), a)));
        s.put(UpdateVideoCoverActivity.class, () -> to(UpdateVideoCoverActivity.class).putExtra("videoPath", video()));
        s.put(SelfMentionActivity.class, () -> via(SelfMentionActivity::start));
        // These four go through TemplateJumpParser.parse with the first argument and JSON a
        // template entry carries; the loop's component check confirms that each reaches the screen
        // it is filed under.
        s.put(TemplateActivity.class, () -> via(a -> TemplateJumpParser.parse(a, 3, json("ID", 1, "NAME", "服装", "CODE", "clothes", "PARENT_ID", "#"))));
        s.put(ClassifyListActivity.class, () -> via(a -> TemplateJumpParser.parse(a, 3, json("ID", 11, "NAME", "上衣", "CODE", "tops", "PARENT_ID", "1"))));
        s.put(PromotionActivity.class, () -> via(a -> TemplateJumpParser.parse(a, 12, json("ID", 1, "NAME", "服装满199减20"))));
        s.put(NewShopActivity.class, () -> via(a -> TemplateJumpParser.parse(a, 13, json("ID", 501, "SELLER_USER_ID", 501))));
        // The member page address is AppUrl.memberUrl() followed by the logged-in user's id.
        s.put(NormalWebActivity.class, () -> to(NormalWebActivity.class).putExtra("url", AppUrl.memberUrl() + UserInfo.instance().getUserId()).putExtra("title", "会员关系"));
        s.put(TFProductActivity.class, () -> to(TFProductActivity.class).putExtra("id", "101"));
        s.put(ProductActivity.class, () -> to(ProductActivity.class).putExtra("id", "101"));
        s.put(ProductAppraiseActivity.class, () -> to(ProductAppraiseActivity.class).putExtra("id", "101"));
        s.put(AssembleProductActivity.class, () -> to(AssembleProductActivity.class).putExtra("id", "107"));
        s.put(NewAppraiseActivity.class, () -> via(a -> NewAppraiseActivity.start(a, "101")));
        s.put(ShopActivity.class, () -> to(ShopActivity.class).putExtra("id", "501"));
        // The shop id is read from product 101's detail reply rather than fixed.
        s.put(BrandShopActivity.class, () -> to(BrandShopActivity.class).putExtra("id", product(101).getStoreInfo().getStoreId()));
        s.put(ClassifyRecyclerActivity.class, () -> to(ClassifyRecyclerActivity.class).putExtra("title", "上衣").putExtra("clsId", "11"));
        // TagJumpParser handles the first tag of product 101.
        s.put(TFSpecialSaleActivity.class, () -> via(a -> TagJumpParser.parse(a, product(101).getTagArr().get(0))));
        s.put(MaterialShareActivity.class, () -> {
            MaterialItemData item = new MaterialItemData(page("ProductNoteFilter", 1, 20, json("PRODUCT_CLS_ID", 105)).getJSONArray("DATA").getJSONObject(0));
            // Each side is a third of the screen width less six 10dp gaps; with a 1080-pixel
            // screen and 30 pixels per 10dp, (1080 - 180) / 3 = 300.
            int width = (MallUtil.screenWidth(context) - MallUtil.dp2px(context, 10) * 6) / 3;
            return to(MaterialShareActivity.class).putExtra("image", item.getMediaArr()).putExtra("height", width).putExtra("width", width);
        });
        return s;
    }

    private Intent to(Class<?> screen) {
        return new Intent(context, screen);
    }

    /** The intent that a caller's own starter sends from a host activity. */
    private Intent via(Host starter) throws Exception {
        // A fresh host each call; starts recorded before the starter runs are cleared so only its
        // own intent is returned, or null when it starts nothing.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        started().clearNextStartedActivities();
        starter.start(host);
        return started().getNextStartedActivity();
    }

    /** Opens a caller, lays it out, taps the view the user taps (if any) and returns the intent it sends. */
    private Intent sent(Intent caller, Function<Activity, View> tapped) throws Exception {
        started().clearNextStartedActivities();
        // The caller is built from the class named in its own intent and set up with that intent.
        Activity a = Robolectric.buildActivity(Class.forName(caller.getComponent().getClassName()).asSubclass(Activity.class), caller).setup().get();
        // Lets the caller's start-up replies arrive; with no tap, whatever it starts during
        // start-up is the returned intent.
        settle();
        if (tapped != null) {
            // Cleared again so that starts made during the caller's start-up are not mistaken for
            // the one the tap causes.
            started().clearNextStartedActivities();
            View root = a.findViewById(android.R.id.content);
            // The content is measured and laid out at exactly 1080 by 1920 before the tap, so the
            // tapped view has gone through a layout pass.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            tapped.apply(a).performClick();
            settle();
        }
        return started().getNextStartedActivity();
    }

    /** The activities started so far, whoever started them. */
    private ShadowApplication started() {
        // Robolectric's ShadowApplication records activities started in the app;
        // getNextStartedActivity removes the intent it returns and peekNextStartedActivity leaves
        // it, and both give null when none is recorded.
        return shadowOf((Application) context);
    }

    /** The review screen as the order list's "评价" button opens it. */
    private Intent appraise() throws Exception {
        // Opens the order list with type 4 and taps the first R.id.order_cell_product_judge that
        // findViewById finds.
        return sent(to(MyOrderActivity.class).putExtra("type", 4), a -> a.findViewById(R.id.order_cell_product_judge));
    }

    /** The logged-in user's first order that the filter finds, as the order list reads it. */
    private OrderInfo order(JSONObject filter) throws Exception {
        // Calls page with OrderFilter, 0, 20 and the filter and takes the first entry of
        // DATA.ORDER_LIST; an empty list throws.
        return new OrderInfo(page("OrderFilter", 0, 20, filter).getJSONObject("DATA").getJSONArray("ORDER_LIST").getJSONObject(0));
    }

    /** Opens a group buy on the seed's group-buy product (an unpaid order) and returns the order id. */
    private int groupOrder() throws Exception {
        JSONObject line = json("ID", "10700", "QTY", 1);
        JSONObject group = json("STORE_ID", 502, "PRODUCTS", new JSONArray().put(line));
        // Orders one unit of line "10700" from store 502 with delivery type 2, sale type 4 and
        // assemble id 1, then reads the new order's ID from the first DATA entry.
        JSONObject r = post("OrderAdd", json("DELIVERY_TYPE", 2, "SALE_TYPE", 4, "ASSEMBLE_ID", 1, "CART_GROUPS", new JSONArray().put(group)));
        return r.getJSONArray("DATA").getJSONObject(0).getInt("ID");
    }

    /** The payment screen's input as the old order list builds it for an unpaid order. */
    private Intent payInfo(OrderInfo info) {
        // Everything goes in HashMaps and an ArrayList, which are Serializable, since the whole
        // map travels as one extra.
        HashMap<String, Object> address = new HashMap<>();
        address.put("name", info.getReceiver());
        address.put("phone", info.getPhone());
        address.put("province", info.getProvince());
        address.put("city", info.getCity());
        address.put("county", info.getCounty());
        address.put("address", info.getAddress());
        HashMap<String, Object> order = new HashMap<>();
        order.put("totalPrice", info.getTotalPrice());
        order.put("orderNo", info.getOrderNo());
        HashMap<String, Object> all = new HashMap<>();
        all.put("address", address);
        all.put("order", new ArrayList<>(Arrays.asList(order)));
        all.put("isPresale", 0);
        return to(PayResultActivity.class).putExtra("payInfo", all);
    }

    private NoteConcernBean note(int id) throws Exception {
        JSONObject data = page("NoteFilter", 1, 10, json("NOTE_ID", id, "NEED_DETAIL", 1)).getJSONArray("DATA").getJSONObject(0);
        // The first note of the reply is converted with fastjson through its JSON text.
        return JSON.parseObject(data.toString(), NoteConcernBean.class);
    }

    private TFProductInfo product(int id) throws Exception {
        return new TFProductInfo(post("ProductDetailFilter", json("PROD_CLS_ID", id)).getJSONObject("DATA"));
    }

    /** A photo just taken, as the camera page hands it on. */
    private List<ImageBean> photos() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 60 by 60 PNG to the cache so the path names a readable image; its
            // reported size is then set to the screen width on both sides.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBean bean = new ImageBean(file.getAbsolutePath(), file.lastModified(), file.getName(), true);
        bean.setWidth(MallUtil.screenWidth(context));
        bean.setHeight(MallUtil.screenWidth(context));
        return new ArrayList<>(Arrays.asList(bean));
    }

    /** A two-second clip just recorded; Robolectric's media retriever is told what it holds. */
    private String video() throws Exception {
        File file = new File(context.getCacheDir(), "video.mp4");
        // The file stays empty; the shadow retriever answers for the path with a 2000 ms duration
        // and the frames below.
        file.createNewFile();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Adds frames at 0, 1,000,000 and 2,000,000 microseconds, three in all, each 48 by 64.
        for (long us = 0; us <= 2000000; us += 1000000) {
            ShadowMediaMetadataRetriever.addFrame(path, us, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        }
        return path;
    }

    private static String trace(Throwable t) {
        StringBuilder b = new StringBuilder(t.toString());
        for (StackTraceElement e : t.getStackTrace()) {
            // Keeps only frames from the app's and Matisse's packages, and appends each cause's
            // trace the same way, nested under "caused by".
            if (e.getClassName().startsWith("com.priretec") || e.getClassName().startsWith("com.zhihu")) {
                b.append("\n    at ").append(e);
            }
        }
        return t.getCause() == null ? b.toString() : b + "\n  caused by " + trace(t.getCause());
    }
}
