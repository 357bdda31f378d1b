/*
 * Runs the launch screen, which first shows a full-screen launch image. Two seconds later it
 * either opens MainActivity or, when the preload data holds a non-empty "src", removes the launch
 * image and waits three more seconds. In onCreate, MallUtil.qnUrl adjusts that "src" value for the
 * screen size, and Glide loads the result into the ad view while the launch image is still
 * showing. The skip button, the delayed task and the ad timer all end in enterHome, which shares
 * the timer field with showIadView.
 */
package com.priretec.goods.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class LaunchSplash extends AppCompatActivity {

    private String adSrc;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launch_splash);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        MallUtil.preload(this);

        adSrc = MallUtil.getPreloadInfo(this,"src");
        if(!TextUtils.isEmpty(adSrc)){
            ImageView adView = findViewById(R.id.launch_ad_view);
            adSrc = MallUtil.qnUrl(adSrc,width,height);
            GlideApp.with(this).load(adSrc).into(adView);
        }
        Button jumpBtn = findViewById(R.id.launch_jump_btn);
        jumpBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                enterHome();
            }
        });

        ImageView imageView = findViewById(R.id.launch_img);
        GlideApp.with(this).load(R.drawable.launch_img).override(width,height).into(imageView);

        // The handler is bound to the main looper, so showIadView runs on the UI thread, where it
        // can change views.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showIadView();
            }
        }, 2000);

        MallUtil.autoLoginAction(this);
    }

    private void showIadView(){
        if(TextUtils.isEmpty(adSrc)){
            enterHome();
            return;
        }
        ImageView img = findViewById(R.id.launch_img);
        FrameLayout fly = findViewById(R.id.launch_wrap);
        fly.removeView(img);
        // With an ad, the wait before home is 2 s plus 3 s, or 5 s, unless skip is pressed; onTick
        // is empty because only the end matters.
        timer = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millis) {}
            @Override
            public void onFinish() {
                enterHome();
            }
        }.start();
    }

    private void enterHome(){
        // the skip button, the 2 s task and the ad timer each lead here; only the first goes on
        if(isFinishing()){
            return;
        }
        // Cancelling here stops a pending ad timer, so it cannot reach enterHome again after skip.
        if(null != timer){
            timer.cancel();
            timer = null;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
