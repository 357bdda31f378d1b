package com.priretec.goods.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and Mine screens as the user reaches them from MainActivity's Mine tab. WeChat, a host
 * that is absent here, is its stand-in WeChatApp; its answer to the app's sign-in request comes back
 * through wxapi.WXEntryActivity the way WeChat sends it.
 */
abstract class AccountTestCase extends ShopTestCase {

    /** MainActivity after the first run's guide, with its tab 4 (Mine) tapped. */
    protected ActivityController<MainActivity> mineTab() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent());
        main.get().getTabBar().getChildAt(4).performClick();
        settle();
        return main;
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup();
        settle();
        return c;
    }

    /** The screen the activity has just started, opened with the intent it gave. */
    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c;
    }

    protected <T extends Activity> ActivityController<T> tap(Activity from, View view, Class<T> cls) throws Exception {
        view.performClick();
        settle();
        return next(from, cls);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        settle();
    }

    protected static View byText(Activity a, String text) {
        View v = shown(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        return v;
    }

    /**
     * WeChat takes the sign-in request the screen has just sent and answers it (errCode 0 with the
     * auth code, or a refusal): the screen goes to the background, wxapi.WXEntryActivity receives the
     * answer and closes, and the screen comes back.
     */
    protected void wechatAnswers(ActivityController<? extends Activity> screen, int errCode, String code) throws Exception {
        Intent request = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("no request to WeChat", request);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        screen.pause();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Intent answer = WeChatApp.answer(resp, "WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        advance(600);
        assertTrue(entry.isFinishing());
        screen.resume();
        settle();
    }

    /** The SMS code the stand-in sent to the phone, once the screen's request has reached it. */
    protected String sentCode(String phone) throws InterruptedException {
        waitFor(() -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    /** Lets the app run, its clock too (for its delayed steps), until the condition holds. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("not reached in 10 s", done.getAsBoolean());
    }

    protected static boolean started(Activity a) {
        return shadowOf(a).peekNextStartedActivity() != null;
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Measures and lays out the screen, so lists have their rows. */
    protected static void layout(Activity a) {
        View root = a.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A web page of the backend stand-in, as the member web screens load it. */
    protected String webPage(String path) throws Exception {
        try (InputStream in = new URL(server.url() + "/page/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
