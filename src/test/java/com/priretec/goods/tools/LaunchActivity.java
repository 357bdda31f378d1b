/*
 * Launches the app outside the test suite as one JUnit method under RobolectricTestRunner. It
 * builds the start intent from system properties or the manifest's launcher, then creates that
 * intent's activity, lets timers and network replies run, and follows the activity it started
 * next, for up to ten screens. The first-run guide is paged to its last page and its button
 * clicked. At the end the last activity's title and its visible view tree are printed.
 */
package com.priretec.goods.tools;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.launch.LaunchGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (its name does not match Surefire's patterns): RunApp runs it. With the WeChat app's stand-in
 * on the device, starts the launcher activity
 * (or -Dlaunch.activity with -Dlaunch.extras), lets its timers and the backend's replies run, follows
 * the activities it starts (the first run's guide is paged to its start button) and prints the screen
 * it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivity {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the WeChat app is absent: its stand-in takes what the app hands to it
        WeChatApp.install();
        Intent intent;
        // An empty property means the manifest's launcher activity is used.
        String wanted = System.getProperty("launch.activity", "");
        if (!wanted.isEmpty()) {
            // The class name must be fully qualified; the ComponentName binds it to the app's
            // package.
            intent = new Intent().setComponent(new ComponentName(app, wanted));
            putExtras(intent, System.getProperty("launch.extras", ""));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        Activity activity = null;
        // Ten steps bound a chain of activities that keep starting each other.
        for (int step = 0; intent != null && step < 10; step++) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("screen:      " + cls.getName());
            // setup takes the activity through create, start and resume and makes it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            settle();
            if (activity instanceof LaunchGuide) {
                ViewPager pager = activity.findViewById(R.id.launch_guide_pager);
                // The last page is count - 1; the start button is clicked only after paging there.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle();
                System.out.println("             (first run: the guide is paged to its start button, which is tapped)");
                activity.findViewById(R.id.launch_guide_btn).performClick();
                settle();
            }
            // getNextStartedActivity consumes the recorded intent, so each intent is followed at
            // most once.
            intent = shadowOf(activity).getNextStartedActivity();
            // If the current activity stays open while it starts another, the walk stops and the
            // current screen is the one printed; only a finishing activity hands over to the next.
            if (intent != null && !activity.isFinishing()) {
                break;
            }
        }
        System.out.println("title:       " + activity.getTitle());
        dump(activity.getWindow().getDecorView(), 0);
    }

    /** Runs the main looper's timers for 6 s, and the backend's replies as they arrive. */
    private static void settle() throws InterruptedException {
        // Advancing the main looper's clock by 6 s fires delayed timers; then 40 rounds of a real
        // 50 ms sleep and idle, about 2 s in all, run replies posted from other threads.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** "key=value;key=int:3;key=bool:true": strings unless int:, long: or bool: says otherwise. */
    private static void putExtras(Intent intent, String extras) {
        // Splitting on ';' means a value cannot contain ';'; e.g. "n=int:1" puts the Integer 1
        // under n.
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no '=' or an empty key, which includes the single empty pair from
            // an empty string.
            if (eq <= 0) continue;
            // Only the first '=' splits, so a value may itself contain '='.
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                // An id with no resource name, such as a generated one, prints in hex.
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        // Sizes are those left by the last layout pass; an unmeasured view prints 0x0.
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
