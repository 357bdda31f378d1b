/*
 * Offers phone login, WeChat login and registration entry points, and runs the WeChat path from
 * start to finish. Tapping WeChat sends an SDK auth request. The resulting code is read from the
 * UserInfo singleton in onResume and exchanged through the WechatOAuth request. That reply either
 * opens TFRegisterActivity to bind a phone or sends a Login request with the stored unionId. A
 * successful login saves the user info and finishes; child screens started for result close this
 * one too when they return 100.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.AgreeUtil;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class TFLoginActivity extends BaseActivity {

    private LinearLayout parentLayout;
    /**
     * False until the first onResume, so the reverse slide is skipped on first display and played
     * on every later resume.
     */
    private boolean isAnim;
    /**
     * Filled from the WechatOAuth reply; loginAction sends it and jumpBindActivity forwards it as
     * an extra, so both depend on wxInfoResponse running first.
     */
    private String unionId;

    @Override
    public int bindLayout() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_tflogin;
    }

    @Override
    public void doBusiness(Context mContext) {
        ((AccountTopView)findViewById(R.id.login_top_view)).setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                finish();
            }
        });

        // Reset here so the first onResume after creation only arms the flag instead of animating.
        isAnim = false;
        ((TextView)findViewById(R.id.phone_login)).setOnClickListener(listener);
        ((TextView)findViewById(R.id.wx_login)).setOnClickListener(listener);
        ((TextView)findViewById(R.id.login_register_view)).setOnClickListener(listener);
        parentLayout = findViewById(R.id.layout_parent);

        initRuleText();
    }

    private void initRuleText() {
        AgreeUtil.AddRuleLayout(this,parentLayout);
    }

    /**
     * One listener serves all three buttons and dispatches by view id; an id matching none of them
     * does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.phone_login){
                Intent intent = new Intent(TFLoginActivity.this, PhoneLoginActivity.class);
                // Request code 10; if the phone login screen returns result code 100,
                // onActivityResult finishes this screen as well.
                startActivityForResult(intent,10);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }else if (view.getId() == R.id.wx_login){
                wxLogin();
            }else if (view.getId() == R.id.login_register_view){
                Intent intent = new Intent(TFLoginActivity.this,TFRegisterActivity.class);
                // Started without a result, so closing the register screen never reaches
                // onActivityResult here.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    };

    @Override
    protected void onResume() {
        //设置动画，相当于overridePendingTransition
        if (!isAnim){
            // First resume after creation: no animation, just mark that later resumes come from
            // returning to this screen.
            isAnim = true;
        }else{
            //使用下面的动画
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // The WeChat code is handed over through the UserInfo singleton rather than an intent. It
        // is cleared right after use so that a later resume does not send the same code again.
        String code = UserInfo.instance().getWxCode();
        if (!TextUtils.isEmpty(code)){
            fetchWXInfo(code);
            UserInfo.instance().setWxCode("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 matters and the request code is not checked, so both the phone login
        // screen and the bind screen can close this one.
        if (resultCode == 100){
            finish();
        }
    }

    private void jumpIntent(boolean isRegister){
        if (isRegister){
            Intent intent = new Intent(this,RegisterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            Intent intent = new Intent(this,ForgetPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void wxLogin(){
        IWXAPI iwxapi;
        String wxKey = "YOUR_WX_APP_ID";
        iwxapi = WXAPIFactory.createWXAPI(this, wxKey, true); // 第一个参数是上下文，第二个是自己应用微信的ID
        iwxapi.registerApp(wxKey); // 将该app注册到微信
        // Without the WeChat app a toast is shown and no request goes out; otherwise sendReq
        // returns nothing here, and the code is looked for in onResume.
        if (!iwxapi.isWXAppInstalled()){
            Toast.makeText(this,"该设备未安装微信",Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android_mall";
        iwxapi.sendReq(req);
    }

    private void fetchWXInfo(String code){
        if (TextUtils.isEmpty(code)){
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("CODE",code);
            object.put("APP_ID","YOUR_WX_APP_ID");
            // Posts CODE and APP_ID as JSON to WechatOAuth; success passes the body and failure
            // passes an empty body plus the message, both into wxInfoResponse.
            HttpClient.getInstance(this).requestAsyn("WechatOAuth", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(final String result) {
                    wxInfoResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    wxInfoResponse("",errorMsg);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void wxInfoResponse(String result,String error){
        // A non-empty error means the request itself failed: show it and stop before any parsing.
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error,Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            // A missing CODE defaults to 0 and is handled like any other non-success code.
            int code = resultJson.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String errorMsg = resultJson.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(errorMsg) ? this.getResources().getString(R.string.net_error) :
                        errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = resultJson.optJSONObject("DATA");
            // A reply without a DATA object ends silently and leaves unionId as it was.
            if (dataJson == null){
                return;
            }

            unionId = dataJson.optString("UNION_ID","");
            Log.e("wxLogin unionId==",unionId);

            String phone = dataJson.optString("TEL_PHONE");
            // No phone on record: after 500 ms open the bind screen with the unionId. With a phone
            // but an empty unionId, neither branch acts.
            if (TextUtils.isEmpty(phone)){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpBindActivity();
                    }
                }, 500);

            }else {
                if (!TextUtils.isEmpty(unionId)){
                    loginAction();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"数据获取失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void loginAction() {
        try {
            JSONObject object = new JSONObject();
            object.put("UNION_ID",unionId);

            // Only UNION_ID is sent; both outcomes go through loginResponse in the same
            // result/error form as above.
            HttpClient.getInstance(this).requestAsynPost("Login", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(final String result) {
                    loginResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    loginResponse("",errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CODE is read with getInt, so a body without it throws, and the login failure message is
     * shown.
     */
    private void loginResponse(String result,String error){
        // Cancelled before anything else so every outcome, errors included, dismisses the loading
        // dialog.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                // 4001 is treated like a missing phone in wxInfoResponse: open the bind screen
                // after 500 ms instead of showing an error toast.
                if (code == 4001){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jumpBindActivity();
                        }
                    }, 500);
                    return;
                }
                String errorMsg = resultJson.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(errorMsg) ? "登录失败" :
                        errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataJson = resultJson.getJSONObject("DATA");
            // DATA must be stored first, because the user id passed to saveUserAccount is read
            // back from UserInfo; phone and password are saved as empty strings.
            UserInfo.instance().setInfo(dataJson);
            MallUtil.saveUserAccount(this,"","",UserInfo.instance().getUserId());

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"登录失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void jumpBindActivity(){
        // Request code 10 lets a result of 100 from binding close this screen. The extra is left
        // out when unionId is empty, which makes TFRegisterActivity show its register title.
        Intent intent = new Intent(this,TFRegisterActivity.class);
        if (!TextUtils.isEmpty(unionId)){
            intent.putExtra("unionId",unionId);
        }
        startActivityForResult(intent,10);
    }


}
