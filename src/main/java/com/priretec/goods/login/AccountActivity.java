/*
 * Base for account screens that share a verification-code countdown and a slide transition.
 * startTimer runs one countdown at a time in downTimer and passes the whole seconds left to the
 * countDownLimit hook, which a subclass can turn into a label with setCountTitle. countDownOver,
 * accountBack and onDestroy cancel and clear downTimer, and a failed SmsCode request from
 * fetchVeiryCode also ends the countdown through countDownOver.
 */
package com.priretec.goods.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;

import org.json.JSONObject;

public abstract class AccountActivity extends BaseActivity {

    private CountDownTimer downTimer;

    /**
     * False until the first onResume, so the slide transition is skipped when the screen opens and
     * applied on every later resume.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAnim = false;
    }

    @Override
    protected void onResume() {
        if(!isAnim){
            isAnim = true;
        }else{
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        if(null != downTimer){
            downTimer.cancel();
            downTimer = null;
        }
        UserInfo.instance().setWxCode("");
        super.onDestroy();
    }

    public void startTimer(long millis){
        // Ignores the call while a countdown runs, so repeated taps do not stack timers.
        if(null != downTimer){
            return;
        }

        downTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millis) {
                countDownLimit(millis/1000);
            }
            @Override
            public void onFinish() {
                countDownOver();
            }
        }.start();
    }

    public void countDownLimit(long count){

    }

    /**
     * This is also the timer's onFinish handler, so an override should keep clearing downTimer, or
     * startTimer will refuse every later countdown.
     */
    public void countDownOver(){
        if(null != downTimer){
            downTimer.cancel();
            downTimer = null;
        }
    }

    public boolean fetchVeiryCode(String phoneNo){
        if(TextUtils.isEmpty(phoneNo)){
            Toast.makeText(this,getResources().getString(R.string.phone_error_empty),Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!MallUtil.isMobileNO(phoneNo)){
            Toast.makeText(this,getResources().getString(R.string.phone_error_wrong),Toast.LENGTH_SHORT).show();
            return false;
        }

            try{
            JSONObject json = new JSONObject();
            json.put("TEL_PHONE",phoneNo);
            HttpClient.getInstance(this).requestAsyn("SmsCode", HttpClient.TYPE_POST_JOSN, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {

                        }
                        @Override
                        public void onReqFailed(String errorMsg) {
                            countDownOver();
                        }
                    });
        }catch(Exception e){
            return false;
        }

        // True means the request was handed to HttpClient, not that the code was sent.
        return true;
    }

    public String setCountTitle(long count){
        // Adds one because millis/1000 truncates: with 59,400 ms left the tick gives 59 and the
        // label shows 60.
        String times = String.valueOf(++count);
        return getResources().getString(R.string.verify_code_limit).replace("?",times);
    }

    public void accountBack(){
        if(null != downTimer){
            downTimer.cancel();
            downTimer = null;
        }
        finish();
    }
}
