/*
 * Shows a white, vertically scrolling list of template components fetched for a code.
 * setTemplateCode posts the code to the "PattenFilter" endpoint behind a loading dialog, and both
 * outcomes of the request end in templateResponse, which parses the reply and adds one
 * TemplateView for each entry of DATA.COMPONENT_LIST. Each TemplateView's jump event is passed
 * through templateJump to the registered OnTemplateListener. The templateCode field is shared
 * across these steps to skip repeat requests, and it is reset whenever loading fails.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListView extends ScrollView  {
	private Context context;
	private OnTemplateListener listener;
	/**
	 * Holds every component view and is the ScrollView's only direct child, since a ScrollView
	 * takes a single child.
	 */
	private LinearLayout wrapLayout;
	private String templateCode;

	public TemplateListView(Context context) {
		super(context);
		initView(context);
	}

	public TemplateListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		this.context = context;
		setBackgroundColor(Color.WHITE);

		wrapLayout = new LinearLayout(context);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		wrapLayout.setBackgroundColor(Color.WHITE);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(wrapLayout, layoutParams);
	}

	public void setTemplateCode(String code){
		// code must not be null. A code equal to the current one returns at once, even while its
		// request is still pending.
		if(code.equals(templateCode)) return;

		// Stored before the request completes; a failed load clears it so the same code can be
		// requested again.
		templateCode = code;

		try {
			LoadingDialog.make(context).show();
			JSONObject object = new JSONObject();
			object.put("CODE", code);
			HttpClient.getInstance(context).requestAsyn("PattenFilter", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
				@Override
				public void onReqSuccess(String result) {
					templateResponse(result, "");
				}

				@Override
				public void onReqFailed(String errMsg) {
					templateResponse("", errMsg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			templateCode = null;
			LoadingDialog.cancel();
		}
	}

	//请求响应数据
	private void templateResponse(String response, String errMsg){
		LoadingDialog.cancel();
		// onReqSuccess passes an empty errMsg, so any non-empty text marks a failed request.
		if (errMsg.length() > 0) {
			templateCode = null;
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			JSONObject object = new JSONObject(response);
			int code = object.optInt("CODE", 0);
			if (code != ResponseCodeUtils.CODE_SUCCESS) {
				templateCode = null;
				Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
				return;
			}

			// Old components are removed before DATA is read, so a later parse error or an empty
			// list leaves the view blank.
			wrapLayout.removeAllViews();

			JSONObject dataObj = object.optJSONObject("DATA");

			// A missing DATA object throws here, and the catch below reports it.
			JSONArray listArray = dataObj.optJSONArray("COMPONENT_LIST");
			// An absent or empty list keeps templateCode set, so the same code is not fetched
			// again.
			if (listArray == null || listArray.length() == 0) {
				Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
				return;
			}

			List<TFTemplateInfo> templateList = new ArrayList<>();

			for (int i = 0; i < listArray.length(); i++) {
				JSONObject obj = listArray.optJSONObject(i);

				TFTemplateInfo templateInfo = new TFTemplateInfo(obj);

				TemplateView templateView = new TemplateView(context);
				templateView.addTemplateView(templateInfo);
				templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
					@Override
					public void jumpActivity(int type, JSONObject object) {
						templateJump(type, object);
					}
				});
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				wrapLayout.addView(templateView, layoutParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
			templateCode = null;
			Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With no listener registered, the jump event is dropped.
	 */
	private void templateJump(int type, JSONObject object){
		if(listener != null)
			listener.templateJumpActivity(type, object);
	}

	public void setOnTemplateListener(OnTemplateListener listener){
		this.listener = listener;
	}

	/**
	 * Receives the type and payload of the jump that a TemplateView reports.
	 */
	public interface OnTemplateListener{
		void templateJumpActivity(int type, JSONObject object);
	}

}
