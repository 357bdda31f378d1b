package com.priretec.goods;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the WeChat app, which is absent here: its package, signed with the certificate the
 * WeChat SDK checks, naming the pay screen the SDK opens, with a launcher screen. What the SDK hands to
 * the app arrives as the activities started in its package; the app's answers go back through the SDK.
 */
public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install() throws Exception {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo app = new PackageInfo();
        app.packageName = PACKAGE;
        app.signatures = new Signature[]{new Signature((String) cert.get(null))};
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PACKAGE;
        app.applicationInfo.metaData = new Bundle();
        app.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app);
        // its launcher screen, which the SDK's openWXApp starts
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    /** The newest request handed to the app, left in the queue of started screens. */
    public static Bundle lastRequestPeek() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName()) ? i.getExtras() : null;
    }

    /**
     * The app's answer to a request (a SendAuth.Resp, a PayResp...), carried the way the SDK carries the
     * app's messages, to the calling app's screen of that name in its wxapi package; the intent started.
     */
    public static Intent answer(BaseResp resp, String screen) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + screen;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // the mark the app puts on what it sends
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The app's answer to a pay request, to wxapi.WXPayEntryActivity. */
    public static Intent payAnswer(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        return answer(resp, "WXPayEntryActivity");
    }

    /** The newest request handed to the app (the extras of its screen started last), or null. */
    public static Bundle lastRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName())) {
                last = i.getExtras();
            }
        }
        return last;
    }
}
