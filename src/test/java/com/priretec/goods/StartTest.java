package com.priretec.goods;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.launch.LaunchGuide;
import com.priretec.goods.launch.LaunchSplash;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ClassifyFragment;
import com.priretec.goods.main.NewTFMainFragment;
import com.priretec.goods.main.ShopbagFragment;
import com.priretec.goods.main.personal.PersonalFragment;
import com.priretec.goods.note.MainNoteFragmant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain (splash, the first run's guide, MainActivity) and MainActivity's tabs. */
public class StartTest extends ShopTestCase {

    @Test
    public void firstRunShowsTheGuideThenTheHomeTab() throws Exception {
        MainActivity main = (MainActivity) follow(follow(follow(splash())));
        assertVisible(main, NewTFMainFragment.class);
        // the home top bar shows the preload's SKU count
        assertEquals("搜索99件好物", ((TextView) main.findViewById(R.id.tf_main_top_search_holder)).getText().toString());
    }

    @Test
    public void laterRunGoesHomeWithTheStoredLoginRenewed() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        MallUtil.saveUserAccount(context, "13800000001", MallUtil.md5("123456"), "10001");
        Activity main = follow(splash());
        assertTrue(main instanceof MainActivity);
        assertTrue(UserInfo.instance().isLogin());
        assertEquals("10001", UserInfo.instance().getUserId());
        assertEquals(99, UserInfo.instance().getSkuQty());
        assertVisible((MainActivity) main, NewTFMainFragment.class);
    }

    @Test
    public void skippingTheSplashOpensHomeOnlyOnce() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        LaunchSplash splash = start(LaunchSplash.class, null);
        splash.findViewById(R.id.launch_jump_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the splash's 2 s task and an ad's timer run out
        advance(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tabsFollowTheBarTheTagAndHomeEvent() throws Exception {
        MallUtil.saveLaunchState(context, "launch_guide");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        main.getTabBar().getChildAt(3).performClick();
        assertVisible(main, ShopbagFragment.class);
        main.changeTabItem(4);
        assertVisible(main, PersonalFragment.class);

        UserInfo.instance().setTabBarTag(2);
        controller.pause().resume();
        assertVisible(main, ClassifyFragment.class);
        assertEquals(-1, UserInfo.instance().getTabBarTag());

        EventBus.getDefault().post(new HomeEvent(1));
        assertVisible(main, MainNoteFragmant.class);

        // after a forced logout the web pages ask for the login screen
        UserInfo.instance().setTabBarTag(10);
        controller.pause().resume();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // recreated with its saved tabs (a rotation), it shows one tab, not a new home over them
        controller.recreate();
        settle();
        assertVisible(controller.get(), NewTFMainFragment.class);
        controller.pause().stop().destroy();
    }

    @Test
    public void aScanThatNamesNoShopOrProductOpensNothing() throws Exception {
        // HomeTest scans a shop and a product through the scanner
        MallUtil.saveLaunchState(context, "launch_guide");
        MainActivity main = start(MainActivity.class, null);
        main.onActivityResult(11002, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "no link"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // a product route with more after its id
        main.onActivityResult(11002, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "route=product/101&from=poster"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** LaunchSplash with its timers run out (the preload has no ad on a first run). */
    private LaunchSplash splash() throws Exception {
        LaunchSplash splash = start(LaunchSplash.class, null);
        advance(2500);
        return splash;
    }

    /** Starts the activity that the given one started and finished for; the guide is paged to its start button. */
    private Activity follow(Activity from) throws Exception {
        if (from instanceof LaunchGuide) {
            ViewPager pager = from.findViewById(R.id.launch_guide_pager);
            pager.setCurrentItem(2);
            from.findViewById(R.id.launch_guide_btn).performClick();
        }
        assertTrue(from.isFinishing());
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static void assertVisible(MainActivity main, Class<? extends Fragment> tab) {
        main.getSupportFragmentManager().executePendingTransactions();
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getId() == R.id.main_tab_container) {
                shown++;
                assertEquals(tab, f.getClass());
            }
        }
        assertEquals(1, shown);
    }
}
