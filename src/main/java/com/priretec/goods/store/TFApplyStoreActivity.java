/*
 * Shows the store application screen: a top bar whose left button closes the screen, the user's
 * portrait in a circle-free centre crop, and fixed name texts. storeApply builds a request from
 * UserInfo fields and posts it to the "MemberShopAdd" service behind a loading dialog. Both
 * callbacks pass their outcome to applyResponse, which closes the dialog, shows any error as a
 * toast and, on success, keeps the returned DATA as a TFStoreInfo in storeInfo.
 */
package com.priretec.goods.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class TFApplyStoreActivity extends AppCompatActivity {

    private boolean isAnim;
    private TFStoreInfo storeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfapply_store);

        Topbar topbar = findViewById(R.id.apply_store_top_bar);
        topbar.setTitle(getResources().getString(R.string.store_apply));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        updateView();
    }

    @Override
    protected void onResume() {
        // The first resume only sets the flag, so the screen's own opening transition is left
        // alone. Each later resume, such as returning from another screen, plays the slide-back
        // animation.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void updateView() {
        ImageView imageView = findViewById(R.id.tf_store_portrait);
        // Asks MallUtil.qnUrl for a 100 by 100 version of the stored portrait URL before Glide
        // loads it.
        String qnUrl = MallUtil.qnUrl(UserInfo.instance().getPortrait(), 100, 100);
        GlideApp.with(this).load(qnUrl).centerCrop().into(imageView);

        TextView nickName = findViewById(R.id.tf_store_nickname);
        nickName.setText("123456");

        TextView systemAlias = findViewById(R.id.tf_store_name);
        systemAlias.setText("123456的店");
    }

    private void storeApply() {
        // The dialog stays up until applyResponse cancels it, or until the catch below cancels it
        // if building the request throws.
        LoadingDialog.make(this).show();
        try {
            JSONObject head = new JSONObject();
            head.put("PHONE_NUM", UserInfo.instance().getPhoneNo());
            // The shop name is the nickname followed by the store_name string resource.
            head.put("SHOP_NAME", UserInfo.instance().getNickName() + getResources().getString(R.string.store_name));
            head.put("ACT_NAME", UserInfo.instance().getNickName());

            // Both callbacks call applyResponse with exactly one argument filled, so applyResponse
            // tells failure from success by whether errorMsg is empty.
            HttpClient.getInstance(this).requestAsynPost("MemberShopAdd", head, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    applyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    applyResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void applyResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        // A non-empty errorMsg means the request itself failed, so there is no body to parse.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without CODE reads as 0 and is treated as a failure unless
            // ResponseCodeUtils.CODE_SUCCESS is 0.
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String error = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(error))
                    error = getResources().getString(R.string.net_error);
                Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject data = jsonObject.optJSONObject("DATA");
            // A success reply without a DATA object leaves storeInfo as it was.
            if (null == data) return;
            storeInfo = new TFStoreInfo(data);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
        }
    }
}
