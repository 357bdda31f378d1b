/*
 * Feedback screen that shows its layout under a titled top bar; the left button closes the
 * activity and the right button does nothing.
 */
package com.priretec.goods.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Topbar topBar = findViewById(R.id.feedback_topbar);
        topBar.setTitle("\u610f\u89c1\u53cd\u9988");
        topBar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                // Finishing without setting a result returns to the screen that started this one.
                FeedbackActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

    }
}
