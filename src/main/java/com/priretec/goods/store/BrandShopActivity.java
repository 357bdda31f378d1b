package com.priretec.goods.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.main.mainfragment.ChannelListView;

import org.json.JSONObject;

/**
 *  品牌/品类的商品列表页
 */

public class BrandShopActivity extends BaseActivity {
    private boolean isAnim;
    private String shopId;
    private LinearLayout wrapView;
    private ChannelListView channelView;
    private RecyclerView recyclerView;

    @Override
    public int bindLayout() {
        return R.layout.activity_brand_shop;
    }

    @Override
    public void doBusiness(Context context) {
        wrapView = (LinearLayout) findViewById(R.id.brand_shop_wrap_layout);
        channelView = (ChannelListView) findViewById(R.id.brand_shop_channel);
        recyclerView = (RecyclerView) findViewById(R.id.brand_shop_recycler);

        // Null when the launching intent has no "id" extra.
        shopId = getIntent().getStringExtra("id");
    }

    /**
     * Same first-resume check as the other screens. The shop is refetched on every resume, so
     * returning to this screen reloads it.
     */
    @Override
    protected void onResume() {
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        fetchShopInfo();

    }

    private void fetchShopInfo() {
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("STORE_INFO_ONLY", 1);
            // With a null shopId, JSONObject.put removes the key, so the request is sent without
            // SHOP_ID.
            paramsObj.put("SHOP_ID",shopId);

            HttpClient.getInstance(this).requestAsynPost("ShopFilter", paramsObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // The empty string fails to parse in shopResponse, so a failed request ends in
                    // the catch branch with the generic busy message.
                    shopResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shopResponse(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.optInt("CODE") == 200) {

            } else {
                // Shows the server's ERROR text, or the generic busy message when that text is
                // missing or empty.
                String error = obj.optString("ERROR");
                Toast.makeText(BrandShopActivity.this,
                        TextUtils.isEmpty(error) ? "服务繁忙":error,
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BrandShopActivity.this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }

    }

}
