/*
 * Resets a password by phone number: the user asks for an SMS verification code, then submits the
 * phone, the code and a new password. bindLayout and doBusiness supply the layout and wire the
 * three buttons to one shared listener, which dispatches on view id to finish, featchVerifyCode or
 * resetPassword. featchVerifyCode starts a 60-second timer whose first tick disables the button
 * and sends the SmsCode request, and the timer field doubles as the flag that a cooldown is
 * running. resetPassword validates the input locally, shows a loading dialog and posts
 * PasswordModify, closing the dialog on every outcome.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.base.BaseActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText phoneTextV;
    private EditText codeTextV;
    private EditText passwordTextV;
    private Button verifyCodeBtn;
    private CountDownTimer timer;

    @Override
    public int bindLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void doBusiness(Context mContext) {
        phoneTextV = findViewById(R.id.forget_accout);
        codeTextV = findViewById(R.id.forget_verify);
        passwordTextV = findViewById(R.id.forget_password);

        verifyCodeBtn = findViewById(R.id.forget_verify_btn);
        verifyCodeBtn.setOnClickListener(listener);

        Button forgetBtn = findViewById(R.id.forget_forgetBtn);
        forgetBtn.setOnClickListener(listener);

        ImageButton backBtn = findViewById(R.id.forget_back);
        backBtn.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it exists before doBusiness attaches it to the buttons.
     */
    View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.forget_back:
                    ForgetPasswordActivity.this.finish();
                    break;
                case R.id.forget_verify_btn:
                    featchVerifyCode();
                    break;
                case R.id.forget_forgetBtn:
                    resetPassword();
                    break;
                default:
                    break;
            }
        }
    };

    private void featchVerifyCode(){
        if(!MallUtil.isMobileNO(phoneTextV.getText().toString())){
            Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-null timer means a cooldown is running; this check comes after phone validation,
        // so a bad number still gets its toast during a cooldown.
        if(timer != null){
            return;
        }

        // CountDownTimer calls onTick right after start, so the SMS request goes out almost at
        // once; the isEnabled check lets it run only on that first tick, because later ticks find
        // the button disabled.
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millis) {
                if(verifyCodeBtn.isEnabled()){
                    verifyCodeBtn.setEnabled(false);
                    verifyCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                    verifyCodeBtn.setTextColor(Color.parseColor("#999999"));
                    reqestSMSCode();
                }
                // Shows the remaining whole seconds, e.g. 59 when 59,900 ms remain.
                String title = String.format("剩余%s秒",millis/1000);
                verifyCodeBtn.setText(title);
            }
            @Override
            public void onFinish() {
                // Clearing the field first lets the next tap start a new cooldown.
                timer = null;
                verifyCodeBtn.setEnabled(true);
                verifyCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
                verifyCodeBtn.setTextColor(Color.parseColor("#EE4F39"));
                verifyCodeBtn.setText("获取验证码");
            }
        }.start();
    }

    private void reqestSMSCode(){
        try{
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE",phoneTextV.getText().toString());
            HttpClient.getInstance(this).requestAsyn("SmsCode", HttpClient.TYPE_POST_JOSN, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {

                        }
                        // A failed request only shows a toast; the cooldown keeps running and the
                        // button stays disabled until it ends.
                        @Override
                        public void onReqFailed(String errorMsg) {
                            Toast.makeText(ForgetPasswordActivity.this,
                                    "获取验证码失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this,"获取验证码失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    private void resetPassword(){
        // The checks run in order and stop at the first failure: empty phone, bad phone format,
        // empty code, non-numeric code, then a password shorter than 6 characters, so "12345"
        // fails only the last.
        if(TextUtils.isEmpty(phoneTextV.getText().toString())){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!MallUtil.isMobileNO(phoneTextV.getText().toString())){
            Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(codeTextV.getText().toString())){
            Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!MallUtil.isNumeric(codeTextV.getText().toString())){
            Toast.makeText(this,"请输入正确验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        if(passwordTextV.getText().toString().length() < 6){
            Toast.makeText(this,"密码长度不能小于6位",Toast.LENGTH_SHORT).show();
            return;
        }

        try{
            LoadingDialog.make(this).show();
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE",phoneTextV.getText().toString());
            // Only the MD5 digest of the password is sent, not the typed text.
            json.put("PASSWORD", MallUtil.md5(passwordTextV.getText().toString()));
            json.put("VALID_CODE",codeTextV.getText().toString());
            HttpClient.getInstance(this).requestAsyn("PasswordModify", HttpClient.TYPE_POST_JOSN, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            LoadingDialog.cancel();
                            String message = null;
                            try{
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("CODE");
                                // Codes above 3999 carry a server ERROR text that is shown as is,
                                // e.g. 4001. CODE_SUCCESS shows a success message, and any other
                                // code, or a body without an int CODE, gives the generic failure
                                // message.
                                if(code > 3999){
                                    message = json.getString("ERROR");
                                }else if(code == ResponseCodeUtils.CODE_SUCCESS){
                                    message = "重置密码成功";
                                    // Closing after 1000 ms leaves time for the success toast to
                                    // appear before the screen goes away.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ForgetPasswordActivity.this.finish();
                                        }
                                    }, 1000);
                                }else{
                                    message = "重置密码失败，请稍后重试";
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                                message = "重置密码失败，请稍后重试";
                            }

                            // Every branch above sets message, so one toast covers each response
                            // outcome.
                            Toast.makeText(ForgetPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onReqFailed(String errorMsg) {
                            LoadingDialog.cancel();
                            Toast.makeText(ForgetPasswordActivity.this,
                                    "重置密码失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    });

        }catch (Exception e){
            // Building the request can fail before any callback runs; the dialog shown above is
            // cancelled here so it does not stay on screen.
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(this,"重置密码失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }
}
