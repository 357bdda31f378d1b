package com.priretec.goods.home;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.goods.MainActivity;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home and finding tests: the app from MainActivity, views found and tapped the way a user does. */
public abstract class Screens extends ShopTestCase {

    /** MainActivity after the splash's preload and the first-run guide, on its home tab with the feed's first page. */
    protected MainActivity home() throws Exception {
        MallUtil.preload(context);
        waitFor(() -> UserInfo.instance().getHAS_ROOT_CATEGORY_PAGE() == 1);
        return launched();
    }

    /** MainActivity past the first-run guide, on its home tab with the feed's first page, once the preload is in. */
    protected MainActivity launched() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        MainActivity a = start(MainActivity.class, null);
        advance(100);
        return a;
    }

    /** The views of this class under v, in layout order. */
    public static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** Taps the view or its nearest clickable parent and lets the requests come back. */
    public static void tap(View v) throws InterruptedException {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** The screen started last (from any activity or the application). */
    public static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void assertOpens(Class<?> cls, Intent intent) {
        assertNotNull("nothing opened, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }
}
