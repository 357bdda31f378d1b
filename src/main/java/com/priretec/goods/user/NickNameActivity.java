/*
 * Lets the user change their nickname: the field starts with the nickname cached in UserInfo, and
 * submitting posts it to "ProfileModify" along with the cached gender and, when present, the
 * portrait. On success the NICK_NAME returned in DATA is written back to UserInfo and the screen
 * closes after one second.
 */
package com.priretec.goods.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class NickNameActivity extends AppCompatActivity {

    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nick_name_activity);
        Topbar topbar = findViewById(R.id.nick_name_topview);
        topbar.setTitle("修改昵称");
        topbar.setShowTopActivity(this);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {

            }

            @Override
            public void rightClick() {

            }
        });
        editText = findViewById(R.id.nick_name_text);
        if (!TextUtils.isEmpty(UserInfo.instance().getNickName())) {
            editText.setText(UserInfo.instance().getNickName());
        }


        Button btn = findViewById(R.id.nick_name_submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNickName();
            }
        });
    }

    /**
     * An empty field only shows a toast; text equal to the cached nickname closes the screen
     * without a request; anything else is sent.
     */
    private void changeNickName(){
        if (TextUtils.isEmpty(editText.getText().toString())){
            Toast.makeText(this,"请输入昵称", Toast.LENGTH_SHORT).show();
        }else if (editText.getText().toString().equals(UserInfo.instance().getNickName())){
            finish();
        }
        else {
            try {
                LoadingDialog.make(NickNameActivity.this).show();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Gender", UserInfo.instance().getGender());
                jsonObject.put("NICK_NAME", editText.getText().toString());
                // PORTRAIT is sent only when the cached portrait is non-empty.
                if (UserInfo.instance().getPortrait().length()>0) {
                    jsonObject.put("PORTRAIT", UserInfo.instance().getPortrait());
                }
                HttpClient.getInstance(NickNameActivity.this).requestAsyn("ProfileModify", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        modifyResponse(result,"");

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        modifyResponse("",errorMsg);

                    }
                });

            } catch (Exception e) {
                // Building the request failed, so no callback will run and the dialog is cancelled
                // here.
                LoadingDialog.cancel();
            }
        }
    }

    /**
     * A transport error is shown as-is and the body is not parsed; otherwise a non-success CODE
     * shows the server ERROR, or the submit_failed string when ERROR is empty.
     */
    private void modifyResponse(String result,String error){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(NickNameActivity.this, error, Toast.LENGTH_SHORT).show();
        }else {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("CODE",0);
                if (code != ResponseCodeUtils.CODE_SUCCESS)
                {
                    String errorStr = object.optString("ERROR");
                    String tips;
                    if (!TextUtils.isEmpty(errorStr))
                    {
                        tips = errorStr;
                    }else {
                        tips = getResources().getString(R.string.submit_failed);
                    }

                    Toast.makeText(this,tips, Toast.LENGTH_SHORT).show();
                }else {


                    // The cache takes the nickname echoed by the server, not the text typed in the
                    // field.
                    String userName =  object.optJSONObject("DATA").optString("NICK_NAME");
                    UserInfo.instance().setNickName(userName);
                    Toast.makeText(this, getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1*1000);

                }

            }catch (Exception e){
                // Any parse failure lands here, including a response without DATA, where
                // optJSONObject returns null and the following call throws.
                Toast.makeText(NickNameActivity.this,getResources().getString(R.string.submit_failed),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
