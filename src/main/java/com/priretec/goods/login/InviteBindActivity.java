/*
 * Lets a user type an inviter's platform ID, look that person up, confirm them in a dialog, then
 * register the account and bind it to the inviter. Phone, password, verification code and unionId
 * arrive as Intent extras and sit in fields until the dialog's confirm button calls doRegister.
 * The lookup result in parseBindData stores PLATFORM_ID and userId, which doRegister and
 * bindAction read later, so the lookup must finish before registration. After a successful bind, a
 * non-empty unionId leads straight to MainActivity; otherwise WeChat authorization starts, and
 * onResume continues with fetchWXInfo, wxInfoResponse, wxBind and bindResponse before moving to
 * MainActivity.
 */
package com.priretec.goods.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.MessageEvent;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class InviteBindActivity extends BaseActivity {

    private TextView mTvBind, mTvNoPerson, mTvName, mTvCode;
    private EditText mEtInviteCode;
    private ImageView mIvClear;
    private ImageView mIvIcon;
    /**
     * The confirmation dialog from the most recent lookup; each lookup replaces it, and
     * doRegister, onDestroy and a failed bind dismiss whichever one is current.
     */
    Dialog dialog;
    /**
     * The first four come from the launching Intent; PLATFORM_ID and userId are filled from the
     * inviter lookup and stay null until a lookup returns a first record.
     */
    private String phone, pwd, vaildcode, unionId, PLATFORM_ID, userId;
    private TextView mTvConfirm, mTvCancle;

    @Override
    public int bindLayout() {
        return R.layout.activity_invite_bind_main;
    }

    @Override
    public void doBusiness(Context mContext) {
        initView();
        getIntentData();
    }

    private void initView() {

        Topbar topbar = (Topbar) findViewById(R.id.login_bind_top_bar);
        topbar.setTitle(getResources().getString(R.string.invite_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        mTvBind = findViewById(R.id.tv_bind);
        mTvNoPerson = findViewById(R.id.tv_no_person);
        mEtInviteCode = findViewById(R.id.et_code);
        mIvClear = findViewById(R.id.iv_clear);

        mTvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindInviter();
            }
        });
        mTvNoPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToList();
            }
        });
        // Keeps the clear icon in step with the text. beforeTextChanged sees the old text and
        // onTextChanged the new one, so the later call decides: deleting the last character "A"
        // first shows the icon, then hides it.
        mEtInviteCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s)) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides the clear icon again.
                mEtInviteCode.setText("");
            }
        });
    }

    /**
     * A missing extra leaves its field null; org.json's put drops a key whose value is null, so
     * doRegister then sends the request without that key.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            pwd = getIntent().getStringExtra("pwd");
            vaildcode = getIntent().getStringExtra("vaildcode");
            unionId = getIntent().getStringExtra("unionId");
        }
    }

    /**
     * 绑定邀请码
     */
    private void bindInviter() {
        // Empty input shows the screen title as a hint and sends no request.
        if (TextUtils.isEmpty(mEtInviteCode.getText().toString())) {
            ToastUtils.showToast(this, getResources().getString(R.string.invite_title));
        } else {
            queryBinderInfo(mEtInviteCode.getText().toString());
        }
    }

    /**
     * 查询绑定人相关ID
     * @param code
     */
    private void queryBinderInfo(String code) {

        try {
            JSONObject param = new JSONObject();
            // The typed code is sent under PLATFORM_ID, so the lookup matches the inviter's
            // platform ID.
            param.put("PLATFORM_ID", code);

            HttpClient.getInstance(this).requestAsyn("ProfileFilter", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("profileFilter==", result);
                    parseBindData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("profileFilter err=", errorMsg);
                    ToastUtils.showToast(InviteBindActivity.this, errorMsg);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 字符串解析
     *
     * @param result
     */
    private void parseBindData(String result) {
        // fastjson's getString turns a numeric CODE into its decimal text, so comparing it with
        // String.valueOf of the success constant works whether the server sends a number or a
        // string.
        String code = JSON.parseObject(result).getString("CODE");

        if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
            JSONArray array = JSON.parseObject(result).getJSONArray("DATA");
            String nick = "", head = "", sid = "";
            // Only the first record in DATA is used; a missing or empty DATA counts as "not
            // found".
            if (array != null && array.size() > 0) {
                com.alibaba.fastjson.JSONObject obj = array.getJSONObject(0);
                if (obj.getString("NICK_NAME") != null) {
                    nick = obj.getString("NICK_NAME");
                }
                if (obj.getString("PORTRAIT") != null) {
                    head = obj.getString("PORTRAIT");
                }
                // sid is passed to the dialog for display only, while the PLATFORM_ID field below
                // is what doRegister later sends.
                if (obj.getString("PLATFORM_ID") != null) {
                    sid = obj.getString("PLATFORM_ID");
                }
                if (obj.getString("PLATFORM_ID") != null) {
                    PLATFORM_ID = obj.getString("PLATFORM_ID");
                }
                // The inviter's USER_ID is sent as DIST_USER_ID by bindAction after registration.
                if (obj.getString("USER_ID") != null) {
                    userId = obj.getString("USER_ID");
                }
                // Fields missing from the record show as empty text and an image load from an
                // empty URL, so the placeholder icon appears.
                showCheckDialog(nick, sid, head);
            } else {
                ToastUtils.showToast(this, "未查询到此ID的相关数据");
            }
        } else {
            ToastUtils.showToast(this, JSON.parseObject(result).getString("ERROR"));
        }
    }

    /**
     * 创建鉴定Dialog
     *
     * @param nick
     * @param code
     * @param head
     */
    private void showCheckDialog(String nick, String code, String head) {

        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_invite_check, null);        //依赖的布局文件

        mTvConfirm = dialog_view.findViewById(R.id.tv_confirm);
        mTvCancle = dialog_view.findViewById(R.id.tv_cancle);
        mTvName = dialog_view.findViewById(R.id.tv_name);
        mTvCode = dialog_view.findViewById(R.id.tv_code);
        mIvIcon = dialog_view.findViewById(R.id.iv_icon);

        mTvName.setText(nick);
        // Shown as "ID:" followed by the ID, e.g. "ID:12345".
        mTvCode.setText("ID:" + code);
        GlideApp.with(this)
                .load(head)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                .into(mIvIcon);

        // A new Dialog is built on each lookup, so only the latest one is held in the field.
        dialog = new Dialog(this);
        dialog.setContentView(dialog_view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is clicked, so the PLATFORM_ID from the
                // lookup that opened this dialog is used.
                doRegister(phone, pwd, vaildcode, unionId, PLATFORM_ID);
            }
        });
    }

    /**
     * 跳转到邀请码列表
     */
    private void jumpToList() {
        Intent intent = new Intent(this, InviteCodeListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 注册用户
     *
     * @param telPhone
     * @param pwd
     * @param vaildcode
     * @param unionId
     * @param id
     */
    private void doRegister(final String telPhone, final String pwd, String vaildcode, String unionId, String id) {

        // The confirmation dialog is closed first so that only the loading dialog stays on screen
        // while the request runs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            LoadingDialog.make(this)
                    .setMessage("加载中...")
                    .show();

            JSONObject param = new JSONObject();
            param.put("TEL_PHONE", telPhone);
            // The password is sent as the result of MallUtil.md5, while the unchanged password is
            // what saveUserAccount stores later.
            param.put("PASSWORD", MallUtil.md5(pwd));
            param.put("VALID_CODE", vaildcode);
            param.put("PLATFORM_ID", id);
            param.put("IS_NEW", 1);
            // UNION_ID is only included when a WeChat union ID came in through the Intent.
            if (!TextUtils.isEmpty(unionId)) {
                param.put("UNION_ID", unionId);
            }
            HttpClient.getInstance(this).requestAsyn("Register", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("doRegister success", result);
                    LoadingDialog.cancel();

                    String errorMsg = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("CODE");
                        // Codes are sorted into three cases: anything from 4000 upward, e.g. 4002,
                        // shows the server's ERROR text; the success code saves the account and
                        // starts the bind; any other code shows a generic failure message.
                        if (code > 3999) {
                            errorMsg = jsonObject.getString("ERROR");
                        } else if (code == ResponseCodeUtils.CODE_SUCCESS) {

                            errorMsg = "注册成功";

                            JSONObject dataObj = jsonObject.getJSONObject("DATA");
                            //注册成功后，保存用户信息
                            UserInfo.instance().setInfo(dataObj);

                            MallUtil.saveUserAccount(InviteBindActivity.this, telPhone, pwd, UserInfo.instance().getUserId());//保存用户信息
                            // The bind runs asynchronously, so the success toast below appears
                            // before its result arrives.
                            bindAction();
                            errorMsg = "注册成功";
                        } else {
                            errorMsg = "注册失败，请稍后重试";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(InviteBindActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("doRegister errorMsg", errorMsg);
                    LoadingDialog.cancel();
                    Toast.makeText(InviteBindActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(InviteBindActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 执行绑定操作
     */
    private void bindAction() {
        try {
            JSONObject param = new JSONObject();
            // USER_ID is the newly registered account and DIST_USER_ID is the inviter found by the
            // lookup.
            param.put("USER_ID", UserInfo.instance().getUserId());
            param.put("DIST_USER_ID", userId);
            param.put("IS_NEW", 1);
            HttpClient.getInstance(this).requestAsyn("UserBind", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("UserBind", result);

                    String code = JSON.parseObject(result).getString("CODE");
                    if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        // A non-empty unionId means registration already carried the WeChat union
                        // ID, so no WeChat authorization is needed.
                        if (!TextUtils.isEmpty(unionId)) {
                            jumpToMainActivity();

                        }else {
                            wxLogin();
                        }
                    } else {
                        ToastUtils.showToast(InviteBindActivity.this, JSON.parseObject(result).getString("ERROR"));
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("UserBind2", errorMsg);
                    ToastUtils.showToast(InviteBindActivity.this, errorMsg);
                    LoadingDialog.cancel();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * 跳转到主页面
     */
    private void jumpToMainActivity() {
        // finish() below takes this screen off the back stack, so Back from the main screen does
        // not return here.
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        // The app must be registered with the SDK before sendReq; if WeChat is not installed, a
        // toast is shown and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "该设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android_mall";
        // The result arrives outside this method; onResume picks up the returned code.
        api.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending WeChat authorization code is read from UserInfo and cleared right after use,
        // so each code is exchanged only once even though onResume runs again.
        String wwCode = UserInfo.instance().getWxCode();
        if (!TextUtils.isEmpty(wwCode)) {
            fetchWXInfo(wwCode);
            UserInfo.instance().setWxCode("");
        }
    }

    private void fetchWXInfo(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("CODE", code);
            param.put("APP_ID", "YOUR_WX_APP_ID");
            // The server exchanges the authorization code for the user's WeChat data, including
            // the union ID.
            HttpClient.getInstance(this).requestAsyn("WechatOAuth", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    // Success passes an empty error and failure an empty result, so wxInfoResponse
                    // checks the error first.
                    wxInfoResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    wxInfoResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void wxInfoResponse(String result, String error) {
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 when CODE is missing or not numeric, instead of throwing.
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = jsonObject.optString("ERROR");
                // An empty ERROR falls back to the generic network error string.
                errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.net_error) : errorMsg;
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = jsonObject.optJSONObject("DATA");
            if (data == null) {
                return;
            }
            // UNION_ID defaults to empty text, and it is passed on to wxBind even when empty.
            String unionId = data.optString("UNION_ID", "");
            wxBind(unionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //微信绑定
    private void wxBind(String unionId) {
        try {
            JSONObject param = new JSONObject();
            // The user ID, nickname and portrait come from the UserInfo that registration filled.
            param.put("USER_ID", UserInfo.instance().getUserId());
            param.put("UNION_ID", unionId);
            param.put("NICK_NAME", UserInfo.instance().getNickName());
            param.put("PORTRAIT", UserInfo.instance().getPortrait());
            Log.e("WxBind param", param.toString());
            // This call uses requestAsynPost instead of requestAsyn with a type constant.
            HttpClient.getInstance(this).requestAsynPost("WxBind", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("WxBind 1 ==", result);
                    bindResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("WxBind 2 ==", errorMsg);
                    bindResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindResponse(String result, String error) {
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = jsonObject.optString("ERROR");
                errorMsg = TextUtils.isEmpty(errorMsg) ? "绑定失败" : errorMsg;
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "微信绑定成功", Toast.LENGTH_SHORT).show();
            }
            // After either a server-reported failure or a success, the main screen opens after
            // 1000 ms, giving the toast time to show; a transport error or unparsable response
            // stays on this screen.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToMainActivity();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // When the activity gets a new Intent, the invite code field is filled from its
            // "inviteCode" extra; if the extra is missing, the field becomes empty.
            mEtInviteCode.setText(intent.getStringExtra("inviteCode"));
        }
    }

    /**
     * Runs on the main thread; only the "authFailed" message is handled, and it goes straight to
     * the main screen.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("authFailed")) {
            jumpToMainActivity();
        }
    }
}
