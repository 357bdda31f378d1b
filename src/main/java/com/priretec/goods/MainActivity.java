/*
 * Runs the app's main tab screen. On the first launch it only hands over to LaunchGuide. Otherwise
 * every tab switch, whether from a tap, onResume or a HomeEvent, goes through
 * TabBar.setCurrentTab. That method recolours the labels and calls showTab, which creates each
 * fragment on first use under the tag "tab"+index and hides the one shown before. Scan results
 * from the home tab open a shop screen or a product detail.
 */
package com.priretec.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.launch.LaunchGuide;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ClassifyFragment;
import com.priretec.goods.main.NewTFMainFragment;
import com.priretec.goods.main.ShopbagFragment;
import com.priretec.goods.main.personal.PersonalFragment;
import com.priretec.goods.note.MainNoteFragmant;
import com.priretec.goods.product.ShopActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The five tabs: 0 home, 1 notes, 2 categories, 3 cart, 4 mine. Each tab is a fragment that is shown
 * and hidden. Other screens ask for a tab through UserInfo's tab-bar tag (10: the login screen) or a
 * HomeEvent.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The length sets the number of tab labels, the size of fragments and the range of tab
     * requests onResume accepts.
     */
    private static final String[] TAB_NAMES = {"首页", "什物说", "分类", "购物车", "我的"};
    private static final String GUIDE_KEY = "launch_guide";

    /**
     * Filled on first use; index i matches TabBar child i and the fragment tag "tab"+i.
     */
    private final Fragment[] fragments = new Fragment[TAB_NAMES.length];
    private TabBar tabBar;
    /**
     * -1 means this instance has not shown a tab yet, which tells showTab to look up fragments the
     * FragmentManager may have restored.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide state is saved before the guide starts, so it shows only once; returning here
        // skips the layout and the EventBus registration.
        if (MallUtil.isFirstLaunch(this, GUIDE_KEY)) {
            MallUtil.saveLaunchState(this, GUIDE_KEY);
            startActivity(new Intent(this, LaunchGuide.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_tabs);
        tabBar = new TabBar(this);
        ((LinearLayout) findViewById(R.id.main_tab_root)).addView(tabBar);
        // Has to come after addView, since setCurrentTab colours the bar's children before showing
        // the fragment.
        tabBar.setCurrentTab(0);
        EventBus.getDefault().register(this);
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public void changeTabItem(int index) {
        tabBar.setCurrentTab(index);
    }

    private void showTab(int index) {
        // Reselecting the current tab commits nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        } else {
            // First switch in this instance: restored fragments are found by tag, and all but the
            // requested one are hidden so they don't overlap.
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (fragments[i] != null && i != index) {
                    transaction.hide(fragments[i]);
                }
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // The tag is what lets a recreated activity find this fragment again in the loop
            // above.
            transaction.add(R.id.main_tab_container, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // Lets a switch from onResume or an EventBus event go through after state was saved; such
        // a switch may be lost on restore.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    /**
     * Index 0, and any value other than 1 to 4, gives the home fragment.
     */
    private static Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new MainNoteFragmant();
            case 2:
                return new ClassifyFragment();
            case 3:
                return new ShopbagFragment();
            case 4:
                return new PersonalFragment();
            default:
                return new NewTFMainFragment();
        }
    }

    /** The row of tab names at the bottom; the current one is red. */
    public class TabBar extends LinearLayout {

        TabBar(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            for (int i = 0; i < TAB_NAMES.length; i++) {
                final int index = i;
                TextView tab = new TextView(context);
                tab.setText(TAB_NAMES[i]);
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentTab(index);
                    }
                });
                // Width 0 with weight 1 splits the bar into five equal columns, each 52dp high.
                addView(tab, new LayoutParams(0, MallUtil.dp2px(context, 52f), 1));
            }
        }

        /**
         * index also indexes fragments in showTab, so it must be 0 to 4.
         */
        public void setCurrentTab(int index) {
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(i == index ? Color.parseColor("#E53935") : Color.parseColor("#666666"));
            }
            showTab(index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent rather than the one that first started the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int tag = UserInfo.instance().getTabBarTag();
        // The request is cleared as soon as it is read, so it acts once and not on every later
        // resume.
        UserInfo.instance().setTabBarTag(-1);
        // a logged-in user gets the customer-service account (EasemobRegister) and its login
        if (UserInfo.instance().isLogin()) {
            KeFuHelper.getInstance().chatAutoLogin();
        }
        // 10 names no tab: the login screen opens on top and the current tab stays.
        if (tag == 10) {
            startActivity(new Intent(this, TFLoginActivity.class));
        } else if (tag >= 0 && tag < TAB_NAMES.length) {
            changeTabItem(tag);
        }
    }

    @Subscriber
    public void onHomeEvent(HomeEvent event) {
        // The tab number is passed on unchecked.
        changeTabItem(event.getTab());
    }

    /**
     * The home tab's scanner (request 11002) names a shop ("shop/<id>") or a product route
     * ("route=product/<id>").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mask drops the high 16 bits the support library adds to requests started from a
        // fragment, so a scan started by the home tab still matches 11002.
        if ((requestCode & 0xffff) != 11002 || data == null || data.getExtras() == null) {
            return;
        }
        String result = data.getExtras().getString("qr_scan_result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Everything after "shop/" is the shop id: ".../shop/42" opens shop "42".
        int index = result.indexOf("shop/");
        if (index != -1) {
            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("id", result.substring(index + 5));
            startActivity(intent);
        }
        // Checked separately from the shop case. Example: "route=product/15/" gives router
        // "product/15/"; the text after "product" is "/15/", and with slashes removed it becomes
        // "15", the product id. A non-numeric id is ignored.
        index = result.indexOf("route=");
        if (index != -1) {
            String router = result.substring(index + 6);
            index = router.indexOf("product");
            if (index != -1) {
                String clsId = router.substring(index + 7).replace("/", "");
                if (!TextUtils.isEmpty(clsId)) {
                    try {
                        TemplateJumpParser.jumpDetail(this, Integer.parseInt(clsId));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
