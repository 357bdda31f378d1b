/*
 * Resets the account password from a phone number, an SMS code and a new password, shown inside
 * the account layout that AccountActivity provides. The form is inflated into that layout's
 * wrapper. When a user is logged in, the stored phone number is shown and locked, and both the
 * code request and the submit use that stored number instead of the field text. The code button's
 * countdown uses the parent's startTimer, and this class overrides countDownLimit and
 * countDownOver to redraw the button. A successful reset sets result code 100 and leaves through
 * accountBack.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONObject;

public class ResetSecretActivity extends AccountActivity {
    private EditText        phoneEdit;
    private EditText        codeEdit;
    private EditText        secretEdit;
    /**
     * True while the new password is shown as plain text; each tap on the eye image flips it.
     */
    private boolean         showPassword;
    /**
     * Shared by the click handler and the countdown overrides, which change its style, text and
     * enabled state.
     */
    private TextView        codeBtn;
    @Override
    public int bindLayout() {
        return R.layout.account_layout;
    }

    @Override
    public void doBusiness(Context mContext) {
        AccountTopView topView = findViewById(R.id.account_top_view);
        topView.setOnAccountViewListener(new AccountTopView.OnAccountViewListener() {
            @Override
            public void accountBack() {
                // The back arrow leaves without setting a result.
                backAction(false);
            }
        });
        LinearLayout wrapView = findViewById(R.id.account_layout_wrap);
        View contentView = View.inflate(this, R.layout.reset_secret_view, null);
        wrapView.addView(contentView);

        phoneEdit = contentView.findViewById(R.id.reset_secret_phone);
        codeEdit = contentView.findViewById(R.id.reset_secret_code);
        secretEdit = contentView.findViewById(R.id.reset_secret_password);
        ImageView hintView = contentView.findViewById(R.id.reset_secret_image);
        hintView.setOnClickListener(listener);
        showPassword = false;

        // For a logged-in user, the field shows the stored number and is disabled so it cannot be
        // edited.
        if (UserInfo.instance().isLogin()) {
            String phoneString = UserInfo.instance().getPhoneNo();
            phoneEdit.setText(phoneString);
            phoneEdit.setEnabled(false);
        }
        codeBtn = contentView.findViewById(R.id.reset_fetch_code);
        codeBtn.setOnClickListener(listener);
        TextView submitView = findViewById(R.id.account_action_view);
        submitView.setText(getResources().getString(R.string.login_reset_secret));
        submitView.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.reset_fetch_code) {
                String phoneString = phoneEdit.getText().toString();
                // A logged-in user's stored phone number takes precedence over whatever the field
                // holds.
                if (UserInfo.instance().isLogin()) {
                    phoneString = UserInfo.instance().getPhoneNo();
                }
                // The 60,000 ms timer starts and the button turns grey and disabled only when
                // fetchVeiryCode returns true; on false nothing changes.
                if (fetchVeiryCode(phoneString)) {
                    startTimer(60 * 1000);
                    codeBtn.setBackground(getResources().getDrawable(R.drawable.corner_line_bg));
                    codeBtn.setTextColor(getResources().getColor(R.color.colorLightGray));
                    codeBtn.setEnabled(false);
                }
            } else if (view.getId() == R.id.account_action_view) {
                subimtAction();
            } else if (view.getId() == R.id.reset_secret_image) {
                ImageView imgView = (ImageView) view;
                showPassword = !showPassword;
                if (showPassword) {
                    // Moving the selection to the end keeps the cursor after the last character
                    // once the transformation method changes.
                    secretEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etable = secretEdit.getText();
                    int len = etable.toString().length();
                    secretEdit.setSelection(len);

                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.eye_show));
                } else {
                    secretEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Editable etable = secretEdit.getText();
                    int len = etable.toString().length();
                    secretEdit.setSelection(len);
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.eye_hidden));
                }
            }
        }
    };

    @Override
    public void countDownLimit(long countNumber) {
        super.countDownLimit(countNumber);
        // Each countdown step replaces the button text with setCountTitle's label for the
        // remaining count.
        codeBtn.setText(setCountTitle(countNumber));
    }

    @Override
    public void countDownOver() {
        super.countDownOver();
        // Restores the red outline style and the default label, then re-enables the button for
        // another request.
        codeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
        codeBtn.setTextColor(getResources().getColor(R.color.banner_red));
        codeBtn.setText(getResources().getString(R.string.fetch_verify_code));
        codeBtn.setEnabled(true);
    }

    /**
     * Validates in order: phone empty, phone format, code empty, password empty, password length.
     * Unlike registration, the code is only checked for being non-empty.
     */
    private void subimtAction() {
        String phone = phoneEdit.getText().toString();
        if (UserInfo.instance().isLogin()) {
            phone = UserInfo.instance().getPhoneNo();
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ResetSecretActivity.this, getResources().getString(R.string.phone_error_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isMobileNO(phone)){
            Toast.makeText(this, getResources().getString(R.string.phone_error_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getResources().getString(R.string.login_code_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String password = secretEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.login_secret_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // The accepted length is 6 to 12 characters inclusive; 5 and 13 are rejected, 6 and 12
        // pass.
        if (password.length() < 6 || password.length() > 12) {
            Toast.makeText(this, getResources().getString(R.string.login_secret_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE", phone);
            json.put("VALID_CODE", code);
            json.put("PASSWORD", MallUtil.md5(password));
            // Both callbacks go through modifyResponse: success passes the body with an empty
            // error, and failure passes an empty body with the error text. An exception while
            // building the request is only printed, with no toast.
            HttpClient.getInstance(this).requestAsynPost("PasswordModify", json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    modifyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    modifyResponse("", errorMsg);
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * A non-empty error is shown as is. With an empty error and an empty result, new
     * JSONObject("") throws, so the catch shows net_error. A missing CODE reads as 0, and a
     * missing or empty ERROR falls back to net_error.
     */
    private void modifyResponse(String result, String error) {
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorString = object.optString("ERROR");
                if (TextUtils.isEmpty(errorString)) {
                    errorString = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
                return;
            }
            //success
            backAction(true);
        } catch (Exception exp) {
            exp.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful modify passes true, which sets result code 100 before accountBack runs.
     */
    private void backAction(boolean save) {
        if (save) {
            setResult(100);
        }
        accountBack();
    }
}
