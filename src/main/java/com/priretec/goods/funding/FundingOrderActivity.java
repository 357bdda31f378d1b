/*
 * Screen that only inflates the activity_funding_order layout, with no further setup or behaviour
 * in its code.
 */
package com.priretec.goods.funding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priretec.goods.R;

public class FundingOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_order);
    }
}
