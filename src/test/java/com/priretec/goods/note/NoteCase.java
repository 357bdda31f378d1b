package com.priretec.goods.note;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.ShopTestCase;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the notes tests: the notes tab, finding what the screen shows, following the screens it opens. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class NoteCase extends ShopTestCase {

    /** MainActivity (past the first-run guide) on its notes tab. */
    MainActivity notesTab() throws Exception {
        MainActivity main = mainTab(1);
        layout(main);
        return main;
    }

    /** Lays the window out again, so lists bind the rows that fit (the screen is tall: see the class's config). */
    static void layout(Activity a) throws InterruptedException {
        a.getWindow().getDecorView().requestLayout();
        settle();
    }

    /** The first shown text view under v whose text holds text, or null. */
    static TextView text(View v, String text) {
        return find(v, text, false);
    }

    private static TextView find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return (TextView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** Taps the view showing just text (else holding it), or the row or button around it that takes the tap. */
    static void tap(View root, String text) throws InterruptedException {
        View v = find(root, text, true);
        if (v == null) {
            v = text(root, text);
        }
        assertNotNull("not shown: " + text, v);
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** A finger tap (down, up) on a view that reads touches rather than clicks. */
    static void touch(View v) throws InterruptedException {
        drag(v, 5, 5);
    }

    /** The screen from started; it must be cls. */
    static Intent next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen from started (which must be cls) with its intent, and lays it out. */
    <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        T a = start(cls, next(from, cls));
        layout(a);
        return a;
    }

    /** The backend's view of one note, as the logged-in user sees it. */
    JSONObject note(int id) throws Exception {
        return page("NoteFilter", 1, 1, json("NOTE_ID", id)).getJSONArray("DATA").getJSONObject(0);
    }
}
