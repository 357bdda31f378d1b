/*
 * Shows the activity_good layout and nothing more; the activity holds no state or logic of its
 * own.
 */
package com.priretec.goods.Good;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priretec.goods.R;

public class GoodActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good);
    }
}
