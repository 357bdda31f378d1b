/*
 * Handles the WeChat login callback. onCreate builds an IWXAPI and passes the launching intent to
 * handleIntent, which calls back onResp with this activity as the handler. A non-empty
 * authorization code is stored in UserInfo. Every other outcome posts an "authFailed" MessageEvent
 * on the EventBus, and each outcome except the catch-all also shows a toast. The activity closes
 * itself half a second after each resume, and also when a new intent is not an SDK message.
 */
package com.priretec.goods.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this one rather than the intent
		// that first launched the activity.
		setIntent(intent);
		// handleIntent returns false when the intent carries no SDK message, so the activity would
		// otherwise stay open with nothing to do.
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the main looper and is scheduled again on every resume, so the screen never
		// lingers more than 500 ms after it becomes visible.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				finish();
			}
		}, 500);
	}

	@Override
	public void onResp(BaseResp resp) {
		 if (resp.errCode == BaseResp.ErrCode.ERR_OK) {          // 用户同意
			 // This cast assumes that only login responses reach this handler.
			 SendAuth.Resp r = (SendAuth.Resp) resp;
			 String code = r.code;
			 if (TextUtils.isEmpty(code)){
				 Toast.makeText(this,"获取授权码失败",Toast.LENGTH_SHORT).show();
				 sendAuthErrorMsg();
			 }else {
				 // 授权成功 通过code
				 UserInfo.instance().setWxCode(code);
			 }
		 } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			 // 用户取消
			 Toast.makeText(this,"用户取消",Toast.LENGTH_SHORT).show();
			 sendAuthErrorMsg();
		 } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
			 // 用户拒绝授权
			 Toast.makeText(this,"发送被拒绝",Toast.LENGTH_SHORT).show();
			 sendAuthErrorMsg();
		 } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
			 // 不支持
			 Toast.makeText(this,"不支持该分享",Toast.LENGTH_SHORT).show();
			 sendAuthErrorMsg();
		 } else {
			 // 其他错误
			 sendAuthErrorMsg();
		 }
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Lets subscribers to the default EventBus learn that login did not yield a code, whatever the
	 * cause.
	 */
	private void sendAuthErrorMsg(){
		Log.e("eventbus==","1");
		EventBus.getDefault().post(new MessageEvent("authFailed"));
	}

}
