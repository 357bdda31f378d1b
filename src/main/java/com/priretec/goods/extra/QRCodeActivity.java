/*
 * Shows the current user's share QR code over a background image. onCreate calls fetchQRCode
 * first, so the request is already under way while the layout is sized: the wrapper, its top
 * margin and the round portrait are all scaled from the screen height. The request sends the user
 * id from UserInfo, and qrCodeResponse closes the loading dialog, then either toasts the error or
 * loads the returned SHARE_CODE_URL into the QR image and makes it visible.
 */
package com.priretec.goods.extra;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class QRCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        ImageView backImageView = findViewById(R.id.qr_code_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeActivity.this.finish();
            }
        });

        this.fetchQRCode();

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // The background URL comes from the prompt map held by UserInfo under the key qrback; the
        // cast requires that value to be a String or null.
        String imageURL = (String) UserInfo.instance().getPromptMap().get("qrback");
        ImageView bgImageView = findViewById(R.id.qr_code_bg_image);
        GlideApp.with(this).load(imageURL).into(bgImageView);

        // Sizes are scaled from a layout designed for a 900px screen height
        RelativeLayout wrapLayout = findViewById(R.id.qr_code_wrap);
        FrameLayout.LayoutParams wrapParams = (FrameLayout.LayoutParams) wrapLayout.getLayoutParams();
        // E.g. a 1800px-high screen gives a wrapper 2 × 268 = 536px tall and a top margin of 2 ×
        // 35 = 70px.
        int wrapHeight = (int)((screenHeight / 900.0) * 268.0);
        wrapParams.height = wrapHeight;
        int offsetY = (int)((screenHeight / 900.0) * 35.0);
        wrapParams.setMargins(0, offsetY, 0, 0);
        wrapLayout.setLayoutParams(wrapParams);

        // The portrait is a square 45% of the wrapper height, e.g. 536 × 0.45 = 241.2, truncated
        // to 241px, and the same size is passed to MallUtil.qnUrl.
        int headerWidth = (int)(wrapHeight * 0.45);
        ImageView headerImageView = findViewById(R.id.qr_code_header);
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerImageView.getLayoutParams();
        headerParams.width = headerWidth;
        headerParams.height = headerWidth;
        headerImageView.setLayoutParams(headerParams);
        String headerURL = MallUtil.qnUrl(UserInfo.instance().getPortrait(), headerWidth, headerWidth);
        // CircleCrop makes Glide draw the portrait as a circle.
        GlideApp.with(this).load(headerURL).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headerImageView);
        headerImageView.setVisibility(View.GONE);
    }

    private void fetchQRCode(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("USER_ID", UserInfo.instance().getUserId());

            LoadingDialog.make(this).show();
            HttpClient.getInstance(this).requestAsyn("XappQrFilter", HttpClient.TYPE_POST_JOSN, obj, new HttpClient.ReqCallBack(){

                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("", errorMsg);
                }
            });
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    private void qrCodeResponse(String result, String error){
        LoadingDialog.cancel();

        // Errors from onReqFailed are shown as given; an empty message falls through to parsing an
        // empty string, which throws and is only logged.
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                JSONObject obj = new JSONObject(result);
                int code = obj.optInt("CODE", 0);
                // A missing CODE reads as 0 and, like any non-success code, shows a failure toast.
                if (code != ResponseCodeUtils.CODE_SUCCESS){
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                else {
                    // If DATA is absent, optJSONObject returns null and the next line throws
                    // inside the try, so the failure is only logged and no toast appears.
                    JSONObject dataObj = obj.optJSONObject("DATA");
                    String url = dataObj.optString("SHARE_CODE_URL");

                    ImageView qrImageView = findViewById(R.id.qr_code_image);

                    GlideApp.with(this).load(url).placeholder(this.getResources().getDrawable(R.drawable.placehold_main)).into(qrImageView);
                    ((ImageView) findViewById(R.id.qr_code_image)).setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){ e.printStackTrace(); }
        }
    }
}
