/*
 * Registers a user with a phone number, an SMS verification code and a password, then signs the
 * user in with the same credentials. doBusiness wires the screen. The verify button starts a
 * 60-second CountDownTimer whose first tick sends the SMS request. The register button validates
 * the input and posts a Register request, and a success code triggers a Login request from inside
 * that callback. The countDown field is shared by featchVerifyCode, the timer's onFinish and
 * onDestroy. A successful login sets result code 100 and finishes the activity.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText    phoneTextView;
    private EditText    codeTextView;
    private EditText    passwordTextView;
    private ImageView   passwordTypeBtn;
    private Button      verifyCodeBtn;
    private Button      registerBtn;
    /**
     * Optional value from the launching intent; it goes into the Register request as UNION_ID only
     * when it is non-empty.
     */
    private String      unionId;
    /**
     * Non-null while a countdown runs, which blocks a second timer and a second SMS request;
     * onFinish and onDestroy set it back to null.
     */
    private CountDownTimer countDown;

    @Override
    public int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void doBusiness(Context mContext) {
        ImageView iconView = findViewById(R.id.register_icon);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon);
        // Scales the decoded drawable to 150x150 pixels without filtering (the false flag) before
        // showing it.
        Bitmap newIcon = Bitmap.createScaledBitmap(icon, 150, 150, false);
        iconView.setImageBitmap(newIcon);

        ImageButton backView = findViewById(R.id.register_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        phoneTextView = findViewById(R.id.register_accout);
        codeTextView = findViewById(R.id.register_verify);
        passwordTextView = findViewById(R.id.register_password);
        verifyCodeBtn = findViewById(R.id.register_verify_btn);
        verifyCodeBtn.setOnClickListener(listener);
        registerBtn = findViewById(R.id.register_registerBtn);
        registerBtn.setOnClickListener(listener);
        //if title, set it.
        Intent intent = getIntent();
        // If the launching intent carries a "title" extra, it replaces the register button's text.
        if (intent.hasExtra("title")) {
            registerBtn.setText(intent.getStringExtra("title"));
        }
        if (intent.hasExtra("unionId")) {
            unionId = intent.getStringExtra("unionId");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running timer so its callbacks stop updating the button once the activity is
        // gone.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        super.onDestroy();
    }

    /**
     * One listener serves both buttons and dispatches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.register_verify_btn:
                    featchVerifyCode();
                    break;
                case R.id.register_registerBtn:
                    registerAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks the phone format, then starts the countdown; the SMS request itself is sent from the
     * first tick. Taps during a running countdown return silently.
     */
    private void featchVerifyCode() {
        //check phoneNo
        if (!MallUtil.isMobileNO(phoneTextView.getText().toString())) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (countDown != null) {
            return;
        }
        // Runs for 60,000 ms with 1,000 ms ticks; the label shows l / 1000 with integer division,
        // so a tick at l = 42,500 shows 42.
        countDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // The button is still enabled only on the first tick, so this block greys it out
                // and sends exactly one SMS request per countdown.
                if (verifyCodeBtn.isEnabled()) {
                    verifyCodeBtn.setEnabled(false);
                    verifyCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                    verifyCodeBtn.setTextColor(Color.parseColor("#999999"));
                    //获取验证码
                    reqestSMSCode();
                }
                verifyCodeBtn.setText(String.format("剩余%s秒", l / 1000));
            }
            @Override
            public void onFinish() {
                // Clearing the field lets the next tap start a new countdown.
                countDown = null;
                verifyCodeBtn.setEnabled(true);
                verifyCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
                verifyCodeBtn.setTextColor(Color.parseColor("#EE4F39"));
                verifyCodeBtn.setText("获取验证码");
            }
        }.start();

    }

    /**
     * Posts the phone as TEL_PHONE to SmsCode and ignores the success body. A failed request and a
     * thrown exception show the same toast, and the countdown keeps running in both cases.
     */
    private void reqestSMSCode() {
        try {
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE", phoneTextView.getText().toString());
            HttpClient.getInstance(this).requestAsyn("SmsCode", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
            Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in this order: phone empty, phone format, code empty, code numeric, password
     * length. The first check that fails shows its toast and stops the method.
     */
    private void registerAction() {
        //check input
        if (TextUtils.isEmpty(phoneTextView.getText().toString())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isMobileNO(phoneTextView.getText().toString())){
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(codeTextView.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isNumeric(codeTextView.getText().toString())) {
            Toast.makeText(this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a lower bound is checked here; a password of 5 characters is rejected, and any
        // length from 6 up passes.
        if(passwordTextView.getText().toString().length() < 6) {
            Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        //register

        try {
            // The loading dialog is shown before the request is built, so every path after this
            // point cancels it.
            LoadingDialog.make(this).setMessage("加载中...").show();
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE", phoneTextView.getText().toString());
            // The password is sent as its MallUtil.md5 hash, the same form that loginAction sends.
            json.put("PASSWORD", MallUtil.md5(passwordTextView.getText().toString()));
            json.put("VALID_CODE", codeTextView.getText().toString());
            if (!TextUtils.isEmpty(unionId)) {
                json.put("UNION_ID", unionId);
            }

            HttpClient.getInstance(this).requestAsyn("Register", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    String errorMsg = null;
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("CODE");
                        // Codes above 3999 show the server's ERROR text. CODE_SUCCESS shows the
                        // success toast and starts the login. Any other code, a missing CODE or a
                        // body that is not JSON shows the generic failure message.
                        if (code > 3999) {
                            errorMsg = object.getString("ERROR");
                        } else if (code == ResponseCodeUtils.CODE_SUCCESS) {
                            errorMsg = "注册成功";
                            // The login request goes out after the dialog has been cancelled, and
                            // this toast appears while that request is still pending.
                            loginAction();
                        } else {
                            errorMsg = "注册失败，请稍后重试";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMsg = "注册失败，请稍后重试";
                    }
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception exp) {
            exp.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the phone and hashed password to Login. A failed request or a thrown exception only
     * cancels the dialog, with no toast.
     */
    private void loginAction() {
        try {
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE", phoneTextView.getText().toString());
            json.put("PASSWORD", MallUtil.md5(passwordTextView.getText().toString()));
            HttpClient.getInstance(this).requestAsyn("Login", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    loginResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * On CODE_SUCCESS, stores DATA in the UserInfo singleton and saves the phone, the plain-text
     * password and the user id through MallUtil. errorMsg stays null to mark success. Otherwise it
     * uses ERROR, or a fallback if ERROR is empty; any exception, such as a missing DATA or ERROR
     * key, also gives the fallback.
     */
    private void loginResponse(String result) {
        String errorMsg;
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject user = object.getJSONObject("DATA");
                UserInfo.instance().setInfo(user);
                MallUtil.saveUserAccount(this, phoneTextView.getText().toString(), passwordTextView.getText().toString(), UserInfo.instance().getUserId());
                errorMsg = null;
            } else {
                errorMsg = object.getString("ERROR");
                if (errorMsg == null || errorMsg.length() == 0) {
                    errorMsg = "登录失败，请稍后重试";
                }
            }
        } catch (Exception exp) {
            errorMsg = "登录失败，请稍后重试";
        }
        LoadingDialog.cancel();
        // A null or empty errorMsg means the login succeeded, so the activity returns result code
        // 100 and closes.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else {
            setResult(100);
            finish();
        }
    }
}
