/*
 * Phone and SMS code screen with two roles: plain registration, or phone binding when a WeChat
 * unionId arrives as the "unionId" extra, which also changes the action label. The action button
 * validates the fields and hands phone, code and unionId to InviteBindActivity. The code button
 * asks fetchVeiryCode to send a code and, if it accepts, runs a 60 second countdown that restyles
 * the button on each tick and at the end. A second path binds WeChat: loadBindView overlays
 * choices, wxLogin starts SDK auth, and on resume the code goes through WechatOAuth and then
 * WxBind before returning result 100.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.MainActivity;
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

public class TFRegisterActivity extends AccountActivity {

    /**
     * Stays null unless the caller passed "unionId"; it picks the action label and is forwarded to
     * InviteBindActivity as an empty string when absent.
     */
    private String wxUnionId;
    private EditText phoneEdit,codeEdit;
    private TextView fetchBtn;

    @Override
    public void doBusiness(Context mContext) {
        Intent intent = getIntent();
        // TFLoginActivity leaves this extra out when its unionId is empty, so the hasExtra check
        // keeps the field null in that case.
        if (intent.hasExtra("unionId")){
            wxUnionId = intent.getStringExtra("unionId");
        }

        ((AccountTopView)findViewById(R.id.account_top_view)).setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                // The back button and the "has account" hint both call backAction(false), so they
                // close without setting result 100.
                backAction(false);
            }
        });

        LinearLayout layout = findViewById(R.id.account_layout_wrap);
        // Reuses the phone login layout, with its phone field, code field and fetch button, inside
        // this screen's wrapper.
        View messageView = View.inflate(this,R.layout.phone_login_view,null);
        layout.addView(messageView);

        fetchBtn = messageView.findViewById(R.id.phone_login_fetch_code);
        fetchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchCode();
            }
        });

        phoneEdit = messageView.findViewById(R.id.phone_login_phone_num);
        codeEdit = messageView.findViewById(R.id.phone_login_code);

        final TextView actionView = findViewById(R.id.account_action_view);
        if (TextUtils.isEmpty(wxUnionId)){
            actionView.setText(this.getResources().getString(R.string.register_title));
        }else {
            actionView.setText(this.getResources().getString(R.string.login_bind_phone));
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        LinearLayout actionLayout = findViewById(R.id.account_action_wrap);
        TextView hintView = new TextView(this);
        hintView.setTextColor(this.getResources().getColor(R.color.colorLightGray));
        hintView.setTextSize(12);
        hintView.setText(this.getResources().getString(R.string.login_has_account));
        hintView.setPadding(0,20,0,20);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction(false);
            }
        });
        actionLayout.addView(hintView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addAgreeText(actionLayout);
    }

    private void addAgreeText(LinearLayout layout){
        AgreeUtil.AddRuleLayout(this,layout);
    }

    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops focus from both fields on every resume. A non-empty WeChat code held in UserInfo
        // starts the WechatOAuth lookup that leads to wxBind.
        phoneEdit.clearFocus();
        codeEdit.clearFocus();
        String code = UserInfo.instance().getWxCode();
        if (!TextUtils.isEmpty(code)){
            fetchWXInfo(code);
        }
    }

    private void fetchCode(){
        // fetchVeiryCode, inherited, decides whether the number was accepted; only then is the
        // button locked and greyed for 60000 ms (1000 * 60).
        boolean go = this.fetchVeiryCode(phoneEdit.getText().toString());
        if (go){
            startTimer(1000 * 60);
            fetchBtn.setEnabled(false);
            fetchBtn.setBackground(this.getResources().getDrawable(R.drawable.corner_line_bg));
            fetchBtn.setTextColor(this.getResources().getColor(R.color.colorLightGray));
        }
    }

    @Override
    public void countDownLimit(long second) {
        super.countDownLimit(second);
        fetchBtn.setText(this.setCountTitle(second));
    }

    @Override
    public void countDownOver() {
        super.countDownOver();
        fetchBtn.setEnabled(true);
        fetchBtn.setBackground(this.getResources().getDrawable(R.drawable.corner_red_line));
        fetchBtn.setTextColor(this.getResources().getColor(R.color.banner_red));
        fetchBtn.setText(this.getResources().getString(R.string.fetch_verify_code));
    }

    /**
     * Checks run in order: empty phone, a number MallUtil.isMobileNO rejects, then an empty code.
     * The first failure shows its toast and stops.
     */
    private void register(){
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(this, this.getResources().getString(R.string.phone_error_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isMobileNO(phone)){
            Toast.makeText(this, this.getResources().getString(R.string.phone_error_wrong),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString())){
            Toast.makeText(this, this.getResources().getString(R.string.login_code_hint),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The code text is passed both as pwd and as vaildcode. A missing unionId becomes an empty
        // string, so every extra is always present.
        jumpToBindInvite(phoneEdit.getText().toString(),codeEdit.getText().toString(),codeEdit.getText().toString(),
                TextUtils.isEmpty(wxUnionId) ? "" : wxUnionId);
    }

    /**
     * On a transport error it toasts and stops. On success it stores DATA in UserInfo and saves
     * the account under the entered phone number.
     */
    private void registerRespons(String result,String error){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.getInt("CODE");
            // 4003 is only special-cased in plain registration: toast, then go back after 1000 ms.
            // In bind mode it falls through to the generic error toast.
            if (code == 4003 && TextUtils.isEmpty(wxUnionId)){
                Toast.makeText(this,"手机号已注册，请用手机号登录",Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backAction(false);
                    }
                }, 1000);
                return;
            }
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String errorMsg = resultJson.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(errorMsg) ? this.getResources().getString(R.string.net_error) :
                                errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataJson = resultJson.getJSONObject("DATA");
            UserInfo.instance().setInfo(dataJson);
            MallUtil.saveUserAccount(this,phoneEdit.getText().toString(),"",UserInfo.instance().getUserId());
            String unionId = dataJson.optString("UNION_ID");
            // With no UNION_ID in the reply the WeChat bind overlay is shown; otherwise
            // MainActivity starts with CLEAR_TOP.
            if (TextUtils.isEmpty(unionId)){
                loadBindView();
            }else {
                Intent intent = new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting result 100 makes TFLoginActivity.onActivityResult finish it as well; accountBack is
     * the inherited close used in both cases.
     */
    private void backAction(boolean isSuccess){
        if (isSuccess){
            setResult(100);
        }
        accountBack();
    }


    private void loadBindView(){
        // Both fields are disabled so the form cannot change while the overlay sits on
        // tf_login_wrap.
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);
        View bindView = LayoutInflater.from(this).inflate(R.layout.login_bind_view,null);
        ((FrameLayout)findViewById(R.id.tf_login_wrap)).addView((bindView));

        // Tapping the overlay background counts as skipping: it ends with result 100 without
        // binding.
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindAction(false);
            }
        });
        TextView button = bindView.findViewById(R.id.tf_login_bind_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindAction(true);
            }
        });
        button = bindView.findViewById(R.id.tf_login_not_bind_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * false goes back with success; true starts WeChat auth, whose code is picked up in onResume.
     */
    private void bindAction(boolean isBind){
        if (!isBind){
            backAction(true);
            return;
        }
        wxLogin();
    }

    private void wxLogin(){
        IWXAPI iwxapi;
        String wxKey = "YOUR_WX_APP_ID";
        iwxapi = WXAPIFactory.createWXAPI(this, wxKey, true); // 第一个参数是上下文，第二个是自己应用微信的ID
        iwxapi.registerApp(wxKey); // 将该app注册到微信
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
            // Same code exchange as in TFLoginActivity, but here the reply leads to wxBind instead
            // of Login.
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
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error,Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            // A missing CODE reads as 0 and is handled as a failure; parse errors are only
            // printed, with no toast.
            int code = resultJson.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String errorMsg = resultJson.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(errorMsg) ? this.getResources().getString(R.string.net_error) :
                        errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = resultJson.optJSONObject("DATA");
            if (dataJson == null){
                return;
            }
            // UNION_ID defaults to an empty string and is passed on to wxBind without a check.
            String unionId = dataJson.optString("UNION_ID","");
            wxBind(unionId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void wxBind(String unionId){
        try {
            JSONObject object = new JSONObject();
            // The user id, nickname and portrait come from UserInfo, so a login or registration
            // must have filled it before this request.
            object.put("USER_ID",UserInfo.instance().getUserId());
            object.put("UNION_ID",unionId);
            object.put("NICK_NAME",UserInfo.instance().getNickName());
            object.put("PORTRAIT",UserInfo.instance().getPortrait());
            HttpClient.getInstance(this).requestAsynPost("WxBind", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(final String result) {
                    bindResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    bindResponse("",errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loginResponse, this never cancels LoadingDialog. On success it shows a toast and
     * calls backAction(true) after 1000 ms so the toast is seen before closing.
     */
    private void bindResponse(String result,String error){
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String errorMsg = resultJson.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(errorMsg) ? "绑定失败" :
                        errorMsg,Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this,"绑定成功",Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backAction(true);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void jumpToBindInvite(String phone,String pwd,String veriCode,String wxUnionId){
        // Started without a result, so whatever InviteBindActivity does, this screen gets no
        // callback from it.
        Intent intent = new Intent(this,InviteBindActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("pwd",pwd);
        intent.putExtra("vaildcode",veriCode);
        intent.putExtra("unionId",wxUnionId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
