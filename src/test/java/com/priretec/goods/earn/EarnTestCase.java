package com.priretec.goods.earn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.ShopTestCase;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the coupon, group-buy, funding, store, income, invitation and chat tests. */
abstract class EarnTestCase extends ShopTestCase {

    /** Taps the Mine tool with this title and returns the intent it starts. */
    Intent tapTool(String title) throws Exception {
        MainActivity main = mainTab(4);
        tap(withText(main, title));
        settle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, with its extras. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T follow(Intent intent) throws Exception {
        assertNotNull("no activity started", intent);
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Lays the screen out (lists fill their rows) and returns its visible texts joined by " | ". */
    static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // twice: pagers add their pages in the first pass
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 8000);
        }
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the text: the nearest view from it up that takes clicks. */
    static void tap(View text) {
        View v = text;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View withText(Activity activity, String text) {
        texts(activity);
        View v = shown(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        return v;
    }
}
