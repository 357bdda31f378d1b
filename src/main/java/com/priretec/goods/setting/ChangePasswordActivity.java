/*
 * Lets the signed-in user reset their password with an SMS code. onCreate fills the phone field
 * from UserInfo and wires three controls. The code button runs verifyCode, which starts a
 * 60-second cooldown and posts the phone to SmsCode. The eye icon toggles masking of the password.
 * The submit button checks the fields and posts phone, code and password to PasswordModify. Both
 * outcomes of that request go to modifyResponse, which closes the loading dialog and shows the
 * result; on success it clears the account and finishes with result 1 after one second. downTimer
 * is shared by verifyCode, the timer's onFinish and onDestroy.
 */
package com.priretec.goods.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText phoneView;
    private EditText codeView, passwordView;
    private TextView featchCodeBtn;
    private ImageView eyeImage;
    /**
     * True while the password is shown as plain text; it starts false and is flipped by
     * passwordType.
     */
    private boolean isVisible;
    /**
     * Non-null only while a cooldown is running; both onFinish and onDestroy cancel and clear it.
     */
    CountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Topbar topbar = findViewById(R.id.view_topbar);
        topbar.setTitle("\u4fee\u6539\u5bc6\u7801");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        phoneView = findViewById(R.id.change_password_phone);
        String phone = UserInfo.instance().getPhoneNo();
        phoneView.setText(phone);

        codeView = findViewById(R.id.change_verify_code);
        featchCodeBtn = findViewById(R.id.change_request_code);
        featchCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.verifyCode();
            }
        });
        passwordView = findViewById(R.id.change_password_view);
        eyeImage = findViewById(R.id.change_password_type);
        eyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.passwordType();
            }
        });
        TextView submit = findViewById(R.id.change_password_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.submit();
            }
        });

        isVisible = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise update the
        // button of a destroyed activity.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * Runs the same two phone checks as submit, then disables the button before sending, so
     * repeated taps cannot start another timer during the cooldown.
     */
    private void verifyCode() {
        if (phoneView.getText().toString().length() == 0) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isMobileNO(phoneView.getText().toString())) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        featchCodeBtn.setEnabled(false);
        featchCodeBtn.setTextColor(getResources().getColor(R.color.colorLightGray));
        featchCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray));
        // 60-second countdown before another code can be requested
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: millisUntilFinished of 42500 shows 42, since integer division rounds
                // down.
                featchCodeBtn.setText("\u5269\u4f59(" + millisUntilFinished / 1000 + ")\u79d2");
            }

            @Override
            public void onFinish() {
                // Nulling the field lets onDestroy skip the cancel; the button then gets back its
                // enabled state, its label and its red styling.
                downTimer.cancel();
                downTimer = null;
                featchCodeBtn.setEnabled(true);
                featchCodeBtn.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                featchCodeBtn.setTextColor(getResources().getColor(R.color.banner_red));
                featchCodeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
            }
        };
        downTimer.start();
        // The reply is ignored, so the cooldown runs whether or not the SMS request succeeds, and
        // an exception from building the request is only logged.
        try {
            JSONObject object = new JSONObject();
            object.put("TEL_PHONE", phoneView.getText().toString());
            HttpClient.getInstance(this).requestAsyn("SmsCode", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {

                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the password is shown, this switches to the masked password input type; otherwise it
     * switches to plain text input. The flag is flipped afterwards to match the new state.
     */
    private void passwordType() {
        if (isVisible) {
            eyeImage.setImageDrawable(getResources().getDrawable(R.drawable.eye_hidden));
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            eyeImage.setImageDrawable(getResources().getDrawable(R.drawable.eye_show));
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        isVisible = !isVisible;
    }

    private void submit() {
        // Turning focusability off drops the current focus from each field. Turning on touch-mode
        // focus afterwards also makes each field focusable again, so the user can tap back into
        // it.
        phoneView.setFocusable(false);
        codeView.setFocusable(false);
        passwordView.setFocusable(false);
        phoneView.setFocusableInTouchMode(true);
        codeView.setFocusableInTouchMode(true);
        passwordView.setFocusableInTouchMode(true);

        // The checks run in order, and the first one that fails shows a toast and returns before
        // the loading dialog appears.
        if (phoneView.getText().toString().length() == 0) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MallUtil.isMobileNO(phoneView.getText().toString())) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        if (codeView.getText().toString().length() == 0) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a minimum length is enforced here: five characters stop, six pass, and no upper
        // limit is checked in this method.
        if (passwordView.getText().toString().length() < 6) {
            Toast.makeText(this, "\u5bc6\u7801\u57286\u523012\u4f4d\u4e4b\u95f4", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is closed by modifyResponse on either callback, or in the catch below if
        // building the request throws.
        LoadingDialog.make(this).show();
        try {
            JSONObject object = new JSONObject();
            object.put("TEL_PHONE", phoneView.getText().toString());
            object.put("VALID_CODE", codeView.getText().toString());
            object.put("PASSWORD", passwordView.getText().toString());
            HttpClient.getInstance(this).requestAsyn("PasswordModify", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(final String result) {
                    ChangePasswordActivity.this.modifyResponse(result, "");
                }

                @Override
                public void onReqFailed(final String errorMsg) {
                    ChangePasswordActivity.this.modifyResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Empty data is treated as a failure: errorData is parsed as JSON and its "ERROR" text is
     * shown, or the default failure message when that text is empty. If errorData is not JSON, the
     * exception is swallowed and no toast appears. Otherwise "CODE" is compared with
     * ResponseCodeUtils.CODE_SUCCESS, and a missing CODE defaults to 0.
     */
    private void modifyResponse(String data, String errorData) {
        LoadingDialog.cancel();
        if (data.length() == 0) {
            try {
                JSONObject object = new JSONObject(errorData);
                String tip = object.optString("ERROR", "");
                Toast.makeText(this, tip.length() == 0 ? "\u5bc6\u7801\u4fee\u6539\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5" : tip, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        } else {
            try {
                JSONObject object = new JSONObject(data);
                int statu = object.optInt("CODE", 0);
                if (statu != ResponseCodeUtils.CODE_SUCCESS) {
                    Toast.makeText(this, "\u5bc6\u7801\u4fee\u6539\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
                    // Password changed: log out so the user signs in again
                    MallUtil.clearUserAccount(this);
                    // After a 1000 ms delay the user is logged out, the account is cleared again,
                    // and the screen closes with result 1 so the calling screen can react to the
                    // logout.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserInfo.instance().logout();
                            MallUtil.clearUserAccount(ChangePasswordActivity.this);
                            setResult(1);
                            finish();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
