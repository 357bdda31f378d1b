/*
 * Drives phone-number login with either an SMS verification code or a password, then offers to
 * link a WeChat account. doBusiness builds the form and adds a mode toggle, a register/forget row
 * and the agreement text below the login button. submitAction validates the input and posts
 * "Login"; loginResponse stores the returned user and then either finishes or shows a bind
 * overlay. Choosing to bind sends a WeChat auth request, and each onResume checks UserInfo for a
 * WeChat code, which starts the chain fetchWXInfo, wxInfoResponse, wxBind, bindResponse. The
 * shared isSecretLogin flag decides which fields are checked and which request field is sent, and
 * base-class countdown callbacks drive the fetch-code button.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.AgreeUtil;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends AccountActivity {
    /**
     * Used both to register with the WeChat SDK in wxLogin and as APP_ID in the WechatOAuth
     * request, so the two calls always carry the same id.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Holds the register and forget-password links; it is shown only in password mode.
     */
    private LinearLayout extraWrap;
    private TextView fetchCodeBtn;
    private EditText secretEdit;
    /**
     * Toggled by the eye icon; true shows secretEdit as plain text, false masks it.
     */
    private boolean showPassword;
    /**
     * False means verification-code mode. Only changeLoginType flips it; submitAction and
     * loginResponse read it to pick fields and to decide the 4001 case.
     */
    private boolean isSecretLogin;
    private LinearLayout codeWrap;
    private TextView typBtn;

    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The top bar's back arrow calls backAction(false), so leaving this way sets no result.
        AccountTopView topView = (AccountTopView)findViewById(R.id.account_top_view);
        topView.setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                backAction(false);
            }
        });

        LinearLayout wrap = (LinearLayout) findViewById(R.id.account_layout_wrap);
        // The form is inflated and added before the lookups, which all go through this inflated
        // view rather than the activity.
        View login = View.inflate(this, R.layout.phone_login_view, null);
        wrap.addView(login);
        phoneEdit = login.findViewById(R.id.phone_login_phone_num);
        codeWrap = login.findViewById(R.id.login_verify_code_wrap);
        codeEdit = login.findViewById(R.id.phone_login_code);
        secretEdit = login.findViewById(R.id.login_secret_field);
        fetchCodeBtn = login.findViewById(R.id.phone_login_fetch_code);
        fetchCodeBtn.setOnClickListener(listener);
        ImageView eyeImg = login.findViewById(R.id.account_secret_image);
        eyeImg.setOnClickListener(listener);
        // Starts in code mode with the password masked; changeLoginType and the eye handler flip
        // from these values.
        showPassword = false;
        isSecretLogin = false;

        TextView btn = (TextView) findViewById(R.id.account_action_view);
        btn.setText(getResources().getString(R.string.login_title));
        btn.setOnClickListener(listener);

        LinearLayout actWrap = (LinearLayout) findViewById(R.id.account_action_wrap);
        typBtn = new TextView(this);
        typBtn.setTextSize(13);
        typBtn.setTextColor(getResources().getColor(R.color.banner_red));
        typBtn.setGravity(Gravity.CENTER);
        typBtn.setText(getResources().getString(R.string.login_secret));
        typBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
        // The same params object is passed, so the toggle button takes the login button's sizing
        // and margins.
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams)btn.getLayoutParams();
        actWrap.addView(typBtn, parms);
        typBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoginType();
            }
        });

        // Rows are appended to actWrap in order: toggle button, register/forget row, then
        // agreement text.
        loadExtraView(actWrap);
        addAgreeText(actWrap);
    }

    //底部协议
    private void addAgreeText(LinearLayout actWrap){
        AgreeUtil.AddRuleLayout(this,actWrap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a WeChat code that has appeared since the auth request
        // starts the bind chain here.
        String code = UserInfo.instance().getWxCode();
        if (!TextUtils.isEmpty(code)) {
            //通过微信登录
            fetchWXInfo(code);
        }
    }

    /**
     * One listener serves the login button, the fetch-code button and the eye icon, told apart by
     * view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.account_action_view) {
                submitAction();
            }else if (v.getId() == R.id.phone_login_fetch_code) {
                // Only when fetchVeiryCode returns true is the button greyed out and the countdown
                // started; otherwise it stays usable.
                if (fetchVeiryCode(phoneEdit.getText().toString())) {
                    fetchCodeBtn.setEnabled(false);
                    fetchCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_line_bg));
                    fetchCodeBtn.setTextColor(getResources().getColor(R.color.colorLightGray));
                    // The "?" in verify_code_limit is the placeholder for remaining time, filled
                    // with "60" here and with leftTime in countDownLimit.
                    String hint = getResources().getString(R.string.verify_code_limit).replace("?", "60");
                    fetchCodeBtn.setText(hint);
                    // 60 * 1000 = 60000 ms; countDownLimit refreshes the label and countDownOver
                    // restores the button.
                    startTimer(60 * 1000);
                }
            } else if (v.getId() == R.id.account_secret_image) {
                ImageView eyeImg = (ImageView)v;
                showPassword = !showPassword;
                if (showPassword) {
                    secretEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    secretEdit.setSelection(secretEdit.getText().toString().length());
                    eyeImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_show));
                }else {
                    secretEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    secretEdit.setSelection(secretEdit.getText().toString().length());
                    eyeImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hidden));
                }
            }
        }
    };

    /**
     * Builds a horizontal row: the register link at its natural width, then a weight-1 spacer and
     * a weight-1 forget link that split the remaining width, with END gravity pushing the forget
     * text to the right edge.
     */
    private void loadExtraView(LinearLayout actWrap) {
        extraWrap = new LinearLayout(this);
        extraWrap.setOrientation(LinearLayout.HORIZONTAL);
        extraWrap.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        LinearLayout.LayoutParams parmes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actWrap.addView(extraWrap, parmes);

        TextView regTxt = new TextView(this);
        regTxt.setText(getResources().getString(R.string.login_register));
        regTxt.setTextColor(getResources().getColor(R.color.colorLightGray));
        regTxt.setPadding(0, 20, 0, 20);
        regTxt.setTextSize(12);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        extraWrap.addView(regTxt, param);
        regTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });

        TextView space = new TextView(this);
        LinearLayout.LayoutParams spaceparam = new LinearLayout.LayoutParams(0, 40);
        spaceparam.weight = 1;
        extraWrap.addView(space, spaceparam);

        TextView forgetTxt = new TextView(this);
        forgetTxt.setText(getResources().getString(R.string.login_forget_password));
        forgetTxt.setTextColor(getResources().getColor(R.color.colorLightGray));
        forgetTxt.setPadding(0, 20, 0, 20);
        forgetTxt.setTextSize(12);
        forgetTxt.setGravity(Gravity.END);
        LinearLayout.LayoutParams forgetparam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        forgetparam.weight = 1;
        extraWrap.addView(forgetTxt, forgetparam);
        forgetTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetAction();
            }
        });

        // Hidden because the screen starts in code mode; changeLoginType shows it in password
        // mode.
        extraWrap.setVisibility(View.GONE);
    }

    @Override
    public void countDownLimit(long leftTime) {
        super.countDownLimit(leftTime);
        String tim = String.valueOf(leftTime);
        String hint = getResources().getString(R.string.verify_code_limit).replace("?", tim);
        fetchCodeBtn.setText(hint);
    }

    @Override
    public void countDownOver() {
        super.countDownOver();
        fetchCodeBtn.setEnabled(true);
        fetchCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
        fetchCodeBtn.setTextColor(getResources().getColor(R.color.banner_red));
        fetchCodeBtn.setText(getResources().getString(R.string.fetch_verify_code));
    }

    /**
     * Checks run in order and stop at the first failure: empty phone, then phone format, then the
     * mode's own field. A password must be 6 to 12 characters inclusive, so 5 is rejected and 12
     * accepted; a code only has to be non-empty.
     */
    private void submitAction() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.phone_error_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MallUtil.isMobileNO(phone)) {
            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.phone_error_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both start empty and only one is filled per mode; the request below relies on code being
        // empty to choose the password field.
        String code = "";
        String secret = "";
        if (isSecretLogin) {
            secret = secretEdit.getText().toString();
            if (TextUtils.isEmpty(secret)) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.login_secret_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            if (secret.length() < 6 || secret.length() > 12) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.login_secret_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.login_code_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // The dialog is shown before the request; loginResponse cancels it first on every
            // path, and the catch cancels it if building the request throws.
            LoadingDialog.make(PhoneLoginActivity.this)
                    .setMessage("登录中...")
                    .show();
            JSONObject obj = new JSONObject();
            obj.put("TEL_PHONE", phone);
            // In password mode code stays "", so only PASSWORD (the MD5 of the secret) is sent; in
            // code mode only VALID_CODE is sent, unhashed.
            if (TextUtils.isEmpty(code)) {
                obj.put("PASSWORD", MallUtil.md5(secret));
            }else {
                obj.put("VALID_CODE", code);
            }
            // Both callbacks go to loginResponse with exactly one argument non-empty, so it can
            // branch on errorMsg alone.
            HttpClient.getInstance(PhoneLoginActivity.this).requestAsynPost("Login", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    loginResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    loginResponse("", errorMsg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * A transport error wins and is shown as-is; otherwise the body's CODE decides between
     * success, the register route and an error toast.
     */
    private void loginResponse(String result, String errorMsg) {
        LoadingDialog.cancel();

        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(result);
            int code = rootObj.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject info = rootObj.getJSONObject("DATA");
                String unionId = info.optString("UNION_ID");
                // Must run before saveUserAccount, because getUserId on the next line reads the
                // info stored here.
                UserInfo.instance().setInfo(info);
                //保存帐户
                MallUtil.saveUserAccount(PhoneLoginActivity.this, phoneEdit.getText().toString(),
                        secretEdit.getText().toString(), UserInfo.instance().getUserId());
                // An empty UNION_ID means no WeChat account is linked yet, so the bind overlay is
                // shown instead of finishing with result 100.
                if (TextUtils.isEmpty(unionId)) {
                    //用户未绑定微信
                    loadBindView();
                }else {
                    //已直接绑定
                    backAction(true);
                }
                return;
            }else if (code == 4001 && !isSecretLogin) {
                userRegister();
                return;
            }

            // Shows the server's ERROR text when present, else a fixed failure text; malformed
            // JSON or a missing CODE or DATA lands in the catch with the same fallback.
            String info = rootObj.optString("ERROR");
            if (TextUtils.isEmpty(info)) {
                info = "登录失败";
            }
            Toast.makeText(PhoneLoginActivity.this, info, Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PhoneLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the entered verification code as both pwd and validcode, with an empty unionId.
     */
    private void userRegister() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        //注册邀请码
        jumpToBindInvite(phone,code,code,"");
    }

    // 注册邀请码
    private void jumpToBindInvite(String phone, String pwd, String validcode, String unionId) {
        // The receiver has to read these exact keys, including the "vaildcode" spelling.
        Intent intent = new Intent(PhoneLoginActivity.this, InviteBindActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        intent.putExtra("vaildcode", validcode);
        intent.putExtra("unionId", unionId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Mirrors the success branch of loginResponse but has no 4001 branch, falls back to net_error,
     * and on a JSON error only logs.
     */
    private void registerRespons(String result, String errorMsg) {
        LoadingDialog.cancel();

        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(result);
            int code = rootObj.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject info = rootObj.getJSONObject("DATA");
                String unionId = info.optString("UNION_ID");
                UserInfo.instance().setInfo(info);
                //保存帐户
                MallUtil.saveUserAccount(PhoneLoginActivity.this, phoneEdit.getText().toString(),
                        secretEdit.getText().toString(), UserInfo.instance().getUserId());
                if (TextUtils.isEmpty(unionId)) {
                    //用户未绑定微信
                    loadBindView();
                }else {
                    //已直接绑定
                    backAction(true);
                }
                return;
            }

            String info = rootObj.optString("ERROR");
            if (TextUtils.isEmpty(info)) {
                info = getResources().getString(R.string.net_error);
            }
            Toast.makeText(PhoneLoginActivity.this, info, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag before flipping it. From code mode (false) it shows extraWrap, hides codeWrap
     * and relabels the toggle to offer code login, then the flag becomes true; the toggle always
     * names the other mode.
     */
    private void changeLoginType() {
        if (isSecretLogin) {
            extraWrap.setVisibility(View.GONE);
            codeWrap.setVisibility(View.VISIBLE);
            typBtn.setText(getResources().getString(R.string.login_secret));
        }else {
            extraWrap.setVisibility(View.VISIBLE);
            codeWrap.setVisibility(View.GONE);
            typBtn.setText(getResources().getString(R.string.login_verify_code));
        }
        // Flipped last so the branches above see the mode being left.
        isSecretLogin = !isSecretLogin;
    }

    private void registerAction() {
        Intent intent = new Intent(PhoneLoginActivity.this, TFRegisterActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void forgetAction() {
        Intent intent = new Intent(PhoneLoginActivity.this, ResetSecretActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Result 100 is set only after a successful login, then control passes to the base
     * accountBack.
     */
    private void backAction(boolean login) {
        if (login) {
            setResult(100);
        }
        accountBack();
    }

    //弹出绑定框
    private void loadBindView() {
        // The input fields are disabled once the user is logged in and the overlay appears;
        // nothing in this class re-enables them.
        phoneEdit.setEnabled(false);
        secretEdit.setEnabled(false);
        codeEdit.setEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(PhoneLoginActivity.this);
        View view = inflater.inflate(R.layout.login_bind_view, null);
        // The overlay goes into the tf_login_wrap frame, stacking on top of the existing content.
        FrameLayout wrap = (FrameLayout) findViewById(R.id.tf_login_wrap);
        wrap.addView(view);

        // A tap on the overlay outside its buttons counts as declining, like the not-bind button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAction(false);
            }
        });

        TextView bind = (TextView)view.findViewById(R.id.tf_login_bind_button);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAction(true);
            }
        });

        TextView noBind = (TextView)view.findViewById(R.id.tf_login_not_bind_button);
        noBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAction(false);
            }
        });
    }

    /**
     * Declining still finishes with result 100, since login has already succeeded by the time the
     * overlay is shown.
     */
    private void bindAction(boolean bind) {
        if (!bind) {
            //取消绑定
            backAction(true);
            return;
        }

        wxLogin();
    }

    //微信登陆
    private void wxLogin() {
        // The app is registered and the install checked before any request; the auth result is not
        // returned here, and this screen learns of it only through the code read in onResume.
        IWXAPI api = WXAPIFactory.createWXAPI(PhoneLoginActivity.this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(PhoneLoginActivity.this, "该设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value is fixed and is not compared with anything in this class.
        req.state = "android_mall";
        api.sendReq(req);
    }

    //通过code获取access_token
    private void fetchWXInfo(String code) {
        // Repeats the onResume check so a direct call with an empty code sends nothing.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("CODE", code);
            obj.put("APP_ID", WX_APP_ID);
            // Posts CODE and APP_ID as JSON to WechatOAuth; no loading dialog is shown here,
            // though the catch cancels one.
            HttpClient.getInstance(PhoneLoginActivity.this).requestAsyn("WechatOAuth", HttpClient.TYPE_POST_JOSN, obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    wxInfoResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    wxInfoResponse("", errorMsg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * A missing CODE reads as 0 and is compared like any other value; a success without DATA
     * returns silently, and a missing UNION_ID becomes "" and is still passed to wxBind.
     */
    private void wxInfoResponse(String result, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String info = obj.optString("ERROR");
                if (TextUtils.isEmpty(info)) {
                    info = getResources().getString(R.string.net_error);
                }
                Toast.makeText(PhoneLoginActivity.this, info, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject info = obj.optJSONObject("DATA");
            if (info == null) {
                return;
            }
             String unionId = info.optString("UNION_ID", "");
            wxBind(unionId);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user id, nickname and portrait that loginResponse stored through UserInfo.setInfo,
     * so this request depends on login having succeeded first.
     */
    private void wxBind(String unionId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("USER_ID", UserInfo.instance().getUserId());
            obj.put("UNION_ID", unionId);
            obj.put("NICK_NAME", UserInfo.instance().getNickName());
            obj.put("PORTRAIT", UserInfo.instance().getPortrait());
            HttpClient.getInstance(PhoneLoginActivity.this).requestAsynPost("WxBind", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    bindResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    bindResponse("", errorMsg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the toast is shown and backAction(true) is posted to the Handler's looper to run
     * 1000 ms later; failures show ERROR or a fixed text and stay on this screen.
     */
    private void bindResponse(String result, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String info = obj.optString("ERROR");
                if (TextUtils.isEmpty(info)) {
                    info = "绑定失败";
                }
                Toast.makeText(PhoneLoginActivity.this, info, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(PhoneLoginActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backAction(true);
                }
            }, 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
