/*
 * Settings screen that wires each row to its action: opening the profile, password, feedback or
 * about screens with a slide-in animation, clearing Glide's caches, or logging out. The profile,
 * password and logout rows are wired only when UserInfo reports a login; otherwise the login
 * section and logout button are removed from the layout. onResume plays the reverse slide on every
 * resume after the first. A result from the password screen can close this screen too.
 */
package com.priretec.goods.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.SPTools;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.ResetSecretActivity;
import com.priretec.goods.user.UserInfoActivity;
import com.priretec.goods.views.CellArrowView;

/**
 * 设置
 */

public class SettingActivity extends AppCompatActivity {
    /**
     * False until the first onResume; from then on each resume is a return from a screen opened
     * here, so onResume plays the slide-back animation.
     */
    private boolean isAnim;
    private View tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Topbar topbar = (Topbar) findViewById(R.id.setting_topbar);
        topbar.setTitle("设置");
        // The left button closes the screen; the right button has no action here.
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        CellArrowView clearCache = (CellArrowView) findViewById(R.id.setting_clear_cache);
        clearCache.setCellContent("清除缓存", "");
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        CellArrowView feedback = (CellArrowView) findViewById(R.id.setting_feedback);
        feedback.setCellContent("意见反馈", "");
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback();
            }
        });

        RelativeLayout aboutUs = (RelativeLayout) findViewById(R.id.setting_about_us);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUs();
            }
        });

        // The update dot reads the "needUpDate" flag once here, so a change to that flag while
        // this screen is open shows only when the screen is created again.
        tipView = findViewById(R.id.view_need_update);
        boolean needUpdate = SPTools.getBoolean("needUpDate", false);
        tipView.setVisibility(needUpdate ? View.VISIBLE : View.GONE);

        // The login state is checked once in onCreate; a login or logout elsewhere does not rewire
        // these rows until the activity is recreated.
        if (UserInfo.instance().isLogin()) {
            CellArrowView userInfo = (CellArrowView) findViewById(R.id.setting_user_info);
            userInfo.setCellContent("个人资料", "");
            userInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpUserInfo();
                }
            });
            CellArrowView accountSafe = (CellArrowView) findViewById(R.id.setting_account_safe);
            accountSafe.setCellContent("修改密码", "");
            accountSafe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePassword();
                }
            });

            TextView logoutBtn = (TextView) findViewById(R.id.setting_logout);
            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                    MallUtil.clearUserAccount(SettingActivity.this);
                }
            });

        } else {
            LinearLayout settingView = (LinearLayout) findViewById(R.id.setting_view);
            LinearLayout loginView = (LinearLayout) findViewById(R.id.setting_login_show);
            // The views are removed rather than hidden, which takes the profile, password and
            // logout rows out of the layout for this instance.
            settingView.removeView(loginView);

            TextView logoutBtn = (TextView) findViewById(R.id.setting_logout);
            settingView.removeView(logoutBtn);
        }
    }

    @Override
    protected void onResume() {
        // Example: opening settings runs the first resume, which only sets the flag; opening
        // feedback and coming back runs a second resume, which plays slide_left_in and
        // slide_right_out.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one changePassword uses; result code 1 from that screen also
        // closes settings, and any other result leaves it open.
        if (requestCode == 100 && resultCode == 1) {
            finish();
        }
    }

    private void jumpUserInfo() {
        Intent intent = new Intent(SettingActivity.this, UserInfoActivity.class);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right; onResume
        // plays the mirror animation on return.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void changePassword() {
        Intent intent = new Intent(SettingActivity.this, ResetSecretActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void feedback() {
        Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void aboutUs() {
        Intent intent = new Intent(SettingActivity.this, AboutUSActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Ends the session in UserInfo, clears the stored account, logs out of the customer-service
     * chat through KeFuHelper, then closes the screen.
     */
    private void logout() {
        UserInfo.instance().logout();
        MallUtil.clearUserAccount(this);
        KeFuHelper.getInstance().chatLogout();
        this.finish();
    }

    /**
     * Drops the images Glide keeps in memory and on disk; Glide clears its disk cache only off the
     * main thread.
     */
    private void clearCache() {
        GlideApp.get(this).clearMemory();
        // The worker thread holds the application context rather than this activity, so it can
        // outlive the screen while the disk cache is cleared.
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlideApp.get(appContext).clearDiskCache();
            }
        }).start();
        // The toast shows right away, so disk clearing may still be running when it appears.
        Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
    }
}
