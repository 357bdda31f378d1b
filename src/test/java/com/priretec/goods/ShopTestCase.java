package com.priretec.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric against the backend stand-in (stubs/server), started on a
 * free loopback port with a fresh state for each test, and the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected ShopServer server;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("goods.server", server.url());
        context = RuntimeEnvironment.getApplication();
        // HttpClient keeps the first context it is given; each test has its own application.
        Field client = HttpClient.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(null, null);
        // ButterKnife's click debounce is static: a test ending before its re-enable post ran would
        // swallow the next test's first @OnClick
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // FileProvider keeps the folders of the storage it saw first, an earlier test's
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // activities of earlier tests would still get the events posted in this one
        Field bus = EventBus.class.getDeclaredField("subscribers");
        bus.setAccessible(true);
        ((List<?>) bus.get(EventBus.getDefault())).clear();
        UserInfo.instance().logout();
        UserInfo.instance().setTabBarTag(-1);
        // a topic page keeps its topic for the post screens until it is shown again
        UserInfo.instance().setIssueTopicMap(null);
        LoadingDialog.cancel();
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("goods.server");
    }

    /** Logs in as a seed user (password 123456) the way the login screens do. */
    protected void login(String phone) throws Exception {
        JSONObject r = post("Login", json("TEL_PHONE", phone, "PASSWORD", MallUtil.md5("123456")));
        assertEquals(200, r.getInt("CODE"));
        UserInfo.instance().setInfo(r.getJSONObject("DATA"));
        MallUtil.saveUserAccount(context, phone, MallUtil.md5("123456"), UserInfo.instance().getUserId());
    }

    /** Starts an activity through its whole start-up and lets its requests come back. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent == null ? new Intent(context, cls) : intent.setClass(context, cls)).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper's due tasks and the backend's replies until nothing arrives for a while. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper's clock run on, for timers and delayed posts. */
    protected static void advance(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** A finger pressed at the first y, moved through the others and lifted at the last. */
    protected static void drag(View v, float x, int... ys) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        settle();
    }

    /** A finger drag upwards across the view, as the pull-to-load-more gesture. */
    protected static void pullUp(View v) throws InterruptedException {
        drag(v, 100, 400, 300, 50);
    }

    /** A finger pulling the list down (the pull-to-refresh gesture). */
    protected static void pullDown(View v) throws InterruptedException {
        drag(v, 50, 10, 40, 160, 310);
    }

    /** A list of the backend stand-in's data, to set up what the seed lacks. */
    @SuppressWarnings("unchecked")
    protected List<com.alibaba.fastjson.JSONObject> table(String name) throws Exception {
        java.lang.reflect.Field f = server.getClass().getDeclaredField("st");
        f.setAccessible(true);
        Object st = f.get(server);
        java.lang.reflect.Method l = st.getClass().getDeclaredMethod("L", String.class);
        l.setAccessible(true);
        return (List<com.alibaba.fastjson.JSONObject>) l.invoke(st, name);
    }

    protected JSONObject post(String action, JSONObject data) throws Exception {
        return call(cb -> HttpClient.getInstance(context).requestAsyn(action, 1, data, cb));
    }

    protected JSONObject page(String action, int index, int size, JSONObject data) throws Exception {
        return call(cb -> HttpClient.getInstance(context).requestAsynWithPageIndex(action, index, size, data, cb));
    }

    /** Sends through HttpClient and waits for its callback on the main looper. */
    protected JSONObject call(Consumer<HttpClient.ReqCallBack> send) throws Exception {
        String[] reply = new String[2];
        send.accept(new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                reply[0] = result;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                reply[1] = errorMsg;
            }
        });
        waitFor(() -> reply[0] != null || reply[1] != null);
        assertNull(reply[1]);
        return new JSONObject(reply[0]);
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no answer in 10 s", done.getAsBoolean());
    }

    /** The text of the QR code that the image holds alone; without PURE_BARCODE, zxing's finder-pattern search misses about one code in a hundred. */
    protected static String qrText(Bitmap b) throws ReaderException {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    protected static JSONObject json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The cart's lines as the stand-in holds them: "skuId x qty". */
    protected List<String> cart() throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray groups = post("CartFilter", null).getJSONObject("DATA").getJSONArray("CART_GROUPS");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray ps = groups.getJSONObject(i).getJSONArray("PRODUCTS");
            for (int j = 0; j < ps.length(); j++) out.add(ps.getJSONObject(j).getInt("ID") + " x" + ps.getJSONObject(j).getInt("QTY"));
        }
        return out;
    }

    /** Submits the checkout (pay/OrderConfirmActivity); the new order, left unpaid. */
    protected JSONObject submitted(Activity confirm) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        confirm.findViewById(R.id.order_confirm_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("没有安装微信，请安装微信后再支付~~", ShadowToast.getTextOfLatestToast());
        return page("OrderFilter", 0, 20, json("STATUS", "1")).getJSONObject("DATA").getJSONArray("ORDER_LIST").getJSONObject(0);
    }

    /** MainActivity past the first-run guide, on this tab. */
    protected MainActivity mainTab(int tab) throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        MainActivity main = start(MainActivity.class, null);
        main.changeTabItem(tab);
        settle();
        return main;
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView shown(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shown(((ViewGroup) v).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
