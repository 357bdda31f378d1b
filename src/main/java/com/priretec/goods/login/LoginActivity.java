/*
 * Runs the login screen: it validates a phone number and password and posts them with an
 * MD5-hashed password to the "Login" endpoint, then stores the returned user data in the UserInfo
 * singleton and closes. A WeChat path either parses a fixed response (the button) or, when
 * onResume finds a pending WeChat code in UserInfo, posts it to "WechatOAuth". Both WeChat paths
 * end in wxInfoResponse, which either logs the user in or opens RegisterActivity for phone
 * binding. Network callbacks share the LoadingDialog, so every exit path cancels it.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
    private EditText accountView;
    private EditText passwordView;
    /**
     * False until the first onResume, so the return slide animation is skipped on the first
     * display and played on each later resume.
     */
    private boolean isAnim;

    @Override
    public int bindLayout()
    {
        // A window feature can only be requested before the content view exists, which is why it
        // happens here alongside the layout id rather than in doBusiness.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_login;
    }

    @Override
    public void doBusiness(Context mContext)
    {
        ImageView view = (ImageView)findViewById(R.id.login_icon);
        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon);
        // Decodes the full drawable, then scales it to a fixed 150 x 150 pixels without filtering,
        // ignoring its original aspect ratio.
        Bitmap bm = Bitmap.createScaledBitmap(btm, 150, 150, false);
        view.setImageBitmap(bm);

        accountView = (EditText)findViewById(R.id.login_accout);
        passwordView = (EditText)findViewById(R.id.login_password);

        Button pwdButton = (Button)findViewById(R.id.login_forgetBtn);
        pwdButton.setOnClickListener(listener);
        Button registButton = (Button)findViewById(R.id.login_registBtn);
        registButton.setOnClickListener(listener);
        Button loginButton = (Button)findViewById(R.id.login_loginBtn);
        loginButton.setOnClickListener(listener);
        ImageButton backButton = (ImageButton) findViewById(R.id.login_back);
        backButton.setOnClickListener(listener);

        LinearLayout wxLoginBtn = (LinearLayout) findViewById(R.id.login_wx_login);
        wxLoginBtn.setOnClickListener(listener);

        isAnim = false;
    }

    @Override
    protected void onResume() {
        if (!isAnim) {
            isAnim = true;
        } else {
            // Plays the slide-back transition when returning from a screen that was opened with
            // the forward slide in jumpIntent.
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();

        // A non-empty WeChat code is placed in the account field first because fetchWXInfo reads
        // it from there. It is then cleared in UserInfo so later resumes do not request it again.
        String code = UserInfo.instance().getWxCode();
        if (!TextUtils.isEmpty(code)) {
            accountView.setText(code);
            UserInfo.instance().setWxCode("");
            fetchWXInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any screen returning result code 100 closes login, whatever the request code. Only the
        // binding screen is started for a result here, with request code 10.
        if (resultCode == 100) {
            finish();
        }
    }

    /**
     * One listener serves all five clickable views, dispatching on view id. Unknown ids are
     * ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_back: //返回
                {
                    finish();
                    break;
                }
                case R.id.login_forgetBtn://忘记密码
                {
                    jumpIntent(false);
                    break;
                }
                case R.id.login_registBtn://注册
                {
                    jumpIntent(true);
                    break;
                }
                case R.id.login_loginBtn://登录
                {
                    loginAction();
                    break;
                }
                case R.id.login_wx_login:  //微信登录
                {
                    wxLogin();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 进入下一个Activity
     * @param isRegister true RegisterActivity
     *                   false ForgetPasswordActivity
     */
    private void jumpIntent(boolean isRegister)
    {
        // Both targets use the same forward slide, mirrored by the reverse slide in onResume.
        if(isRegister){
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        } else {
            startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    }

    private void loginAction()
    {
        // Checks run in order: empty phone, empty password, then phone format. Only the first
        // failing check shows a toast, and no request is sent.
        if(TextUtils.isEmpty(accountView.getText()))
        {
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(passwordView.getText()))
        {
            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
        }
        else if (!MallUtil.isMobileNO(accountView.getText().toString()))
        {
            Toast.makeText(LoginActivity.this, "请输入正确手机号",Toast.LENGTH_SHORT).show();
        }
        else
        {
            try
            {
                // The dialog is shown before the request and is cancelled by loginResponse,
                // onReqFailed or the catch below.
                LoadingDialog.make(this).setMessage("登录中...").show();

                JSONObject json = new JSONObject();
                // Only the MD5 digest of the password is sent, under the key PASSWORD.
                String password = MallUtil.md5(passwordView.getText().toString());
                json.put("TEL_PHONE", accountView.getText().toString());
                json.put("PASSWORD", password);
                HttpClient.getInstance(LoginActivity.this).requestAsyn("Login", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
                {
                    @Override
                    public void onReqSuccess(String result) {
                        loginResponse(result);
                    }
                    @Override
                    public void onReqFailed(String errorMsg) {
                        LoadingDialog.cancel();
                        // An empty error message falls back to the generic retry text.
                        Toast.makeText(LoginActivity.this, TextUtils.isEmpty(errorMsg) ? "登录失败，请稍后重试" : errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                LoadingDialog.cancel();
            }
        }
    }

    private void loginResponse(String result) {
        // Stays null only on success, and null is what triggers finish() below.
        String error = null;
        try
        {
            JSONObject object = new JSONObject(result);
            if(object.getInt("CODE")==ResponseCodeUtils.CODE_SUCCESS)
            {
                JSONObject json = object.getJSONObject("DATA");
                UserInfo.instance().setInfo(json);
                // Uses the user id just set by setInfo, so this call must follow it.
                MallUtil.saveUserAccount(this, accountView.getText().toString(), passwordView.getText().toString(), UserInfo.instance().getUserId());
            }
            else
            {
                // getString throws when ERROR is absent, and the catch below turns that into the
                // generic retry message.
                error = object.getString("ERROR");
                if (error == null || error.length() == 0) {
                    error = "登录失败，请稍后重试";
                }
            }
        }
        catch (Exception e)
        {
            error = "登录失败，请稍后重试";
        }

        // Cancelled on every outcome before the toast or finish.
        LoadingDialog.cancel();

        if(!TextUtils.isEmpty(error))
        {
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
        }
        else
        {
            finish();
        }
    }

    private void wxLogin() {
        // Feeds a fixed response instead of requesting WeChat user info
        wxInfoResponse("{\"DATA\" : {\"GENDER\" : 0,\"UNION_ID\" : \"o_EXAMPLE_UNION_ID\", \"ORG_ID\" : 0, \"MEMBER_DISCOUNT\" : 0,\"MEMBER_SELLER_ID\" : 0, \"SELLER_ID\" : 0},\"CODE\" : \"200\"}", "");
    }

    private void fetchWXInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("CODE", accountView.getText().toString());
            // The CODE sent is the WeChat code copied into the account field by onResume.
            json.put("APP_ID", "YOUR_WECHAT_APP_ID");
            HttpClient.getInstance(this).requestAsyn("WechatOAuth", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    wxInfoResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // With an empty errorMsg, wxInfoResponse skips its early return and parses the
                    // empty result, which throws and shows the generic data-failure toast.
                    wxInfoResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Handles both success and failure: a non-empty error only shows a long toast and stops.
     */
    private void wxInfoResponse(String result, String error) {
        LoadingDialog.cancel();

        if (!TextUtils.isEmpty(error))
        {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            // optInt also accepts a numeric string, so the fixed response's "200" is read as 200.
            // A missing or non-numeric CODE yields 0 and fails the check.
            if (json.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonM = json.optJSONObject("DATA");
            // A success response without a DATA object ends silently, with no toast.
            if (jsonM == null) {
                return;
            }
            String phone = jsonM.optString("TEL_PHONE");
            // No phone on the account means it is not yet bound. For example, the fixed DATA in
            // wxLogin has no TEL_PHONE, so optString returns "" and this branch opens binding. The
            // union id is passed along only when present.
            if (TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("title", "绑定手机号");
                String unionId = jsonM.optString("UNION_ID", "");
                if (!TextUtils.isEmpty(unionId)) {
                    intent.putExtra("unionId", unionId);
                }
                // The binding screen can end login by returning result 100, which onActivityResult
                // handles.
                startActivityForResult(intent, 10);
                return;
            }

            // Reached only when a phone is bound, and it mirrors the password login's success by
            // storing the data and closing.
            UserInfo.instance().setInfo(jsonM);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
        }


    }

}
