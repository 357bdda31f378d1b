package com.priretec.goods;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the WeChat app, which is absent here: its package, signed with the certificate the
 * WeChat SDK checks, naming the pay screen the SDK opens. What the SDK hands to the app arrives as the
 * activities started in its package.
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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The newest request handed to the app, left in the queue of started screens. */
    public static Bundle lastRequestPeek() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName()) ? i.getExtras() : null;
    }

    /**
     * The app's answer to a pay request, carried the way the SDK carries the app's messages, to the
     * calling app's pay screen (wxapi.WXPayEntryActivity).
     */
    public static Intent payAnswer(int errCode, String prepayId) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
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
