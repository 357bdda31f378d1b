/*
 * Builds one product grid cell from a ShopItemInfo and adds it to itself. It inflates a layout,
 * sizes the image area from the screen width, and fills in the name, description, price, tags and
 * an optional earnings line. All setup runs once from the constructor. A tap on the cell opens
 * TFProductActivity with the product id. When the user has a shop, a toggle image sends a request
 * that flips the product's member-store flag and redraws the icon.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.GmallApplication;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class ClassifyProductView extends LinearLayout {

	private int screenWidth;
	private int density;
 
	private Context mContext;
	/**
	 * Overlay label for presale items, created inside the image frame when first needed.
	 */
	TextView preSaleField;
	
	public ClassifyProductView(Context context, final ShopItemInfo info, String url) {
		super(context);

		mContext = context;
		initView(info, url);
	}

	private void initView (final ShopItemInfo info, String imgUrl) {
		screenWidth = MallUtil.screenWidth(getContext());
		density = (int) MallUtil.screenDensity(getContext());

		View view = LayoutInflater.from(mContext).inflate(R.layout.classify_list_grid_item_for_model, null);
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.vs);
		// Inflating the stub replaces it with its layout, so the views it holds exist before the
		// lookups below.
		viewStub.inflate();
		FrameLayout imgWrap = (FrameLayout) view.findViewById(R.id.classify_item_img_wrap);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgWrap.getLayoutParams();

		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		// Example on a 1080 px wide screen: the width is half the screen width, and the height is
		// (1080 - 15) / 2 = 532 px by integer division.
		linearParams.width = screenWidth /2;
		linearParams.height = (dm.widthPixels-15) / 2;
		imgWrap.setLayoutParams(linearParams);

		// The root was inflated with a null parent, so it gets its params here: full width, and
		// the image height plus 96 dp for the text rows.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dm.widthPixels-15) / 2+MallUtil.dp2px(mContext, 96)));
		// This takes effect because the params just set are LinearLayout params, which extend
		// MarginLayoutParams. The result is 2 dp on each side.
		margin(view, MallUtil.dp2px(mContext, 2),MallUtil.dp2px(mContext, 2),MallUtil.dp2px(mContext, 2),MallUtil.dp2px(mContext, 2));


		ImageView img = (ImageView) view.findViewById(R.id.classify_list_item_img);
		final ImageView imgAdd = (ImageView) view.findViewById(R.id.iv_add_to_shop);
		TextView name = (TextView) view.findViewById(R.id.classify_list_item_name);
		TextView bouns = (TextView) view.findViewById(R.id.tv_pro_bouns);
		TextView describe = (TextView) view.findViewById(R.id.classify_list_item_describe);
		TextView price = (TextView) view.findViewById(R.id.classify_list_item_price);
		LinearLayout tagWrap = (LinearLayout) view.findViewById(R.id.classify_item_tag_wrap);

		((LinearLayout)view.findViewById(R.id.ll_main)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToDetials(info.getId());
			}
		});

		GlideApp.with(GmallApplication.mContext).load(imgUrl).override(img.getWidth(), img.getHeight()).into(img);
		name.setText(info.getName());

		// The price is the presale price if presale info exists; otherwise the seckill price when
		// isSeckill is true; otherwise the sale price. Each is prefixed with the currency sign.
		String priceStr = "";
		if (info.getPresaleInfo() != null) {
			if (preSaleField == null) {
				preSaleField = new TextView(mContext);
				preSaleField.setBackgroundColor(getResources().getColor(R.color.banner_red));
				preSaleField.setAlpha(0.6f);
				preSaleField.setTextSize(13f);
				preSaleField.setTextColor(Color.WHITE);
				preSaleField.setGravity(Gravity.CENTER);
				preSaleField.setText("预售中");
				// 30 dp computed from the density factor and truncated to an int.
				int height = (int)(MallUtil.screenDensity(mContext) * 30);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				params.gravity = Gravity.BOTTOM;
				imgWrap.addView(preSaleField, params);
			}
			priceStr = "¥"+MallUtil.doubleToString(info.getPresaleInfo().getPresalePrice());
		} else {
			if (preSaleField != null) {
				imgWrap.removeView(preSaleField);
				preSaleField = null;
			}
			priceStr = info.isSeckill() ? "¥"+MallUtil.doubleToString(info.getSeckillPrice()) : "¥"+MallUtil.doubleToString(info.getSalePrice());
		}
		price.setText(priceStr);

		// Earnings show only for a user whose shop id is above 0 and a product with a gift rule.
		// Example: sale price 100, minimum price 80 and rebate rate 10 give (100 - 80) * 10 / 100
		// = 2. A sale price below the minimum gives 0.
		if (UserInfo.instance().getShopId() > 0 && info.getGIFT_RULE() != null) {
			Log.e("getGIFT_RULE==",info.getGIFT_RULE().toString());
			int rebate_rate = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
			double diff = info.getSalePrice() - info.getMiniPrice();
			if (diff < 0) diff = 0;

			bouns.setText("预估收益"+MallUtil.doubleToString(diff*rebate_rate/100));
			bouns.setVisibility(VISIBLE);
		} else {
			bouns.setVisibility(GONE);
		}

		describe.setText(info.getDescribe());
		loadTagView(tagWrap, info);
		if(UserInfo.instance().getShopId() > 0){
			imgAdd.setVisibility(VISIBLE);
			// A value of 1 means the product is already in the member store and draws the checked
			// icon. Any other value draws the unchecked one.
			int check = info.getIN_MEMBER_STORE();
			GlideApp.with(mContext).load(check == 1 ? R.drawable.point_check : R.drawable.point_uncheck).into(imgAdd);
			imgAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addMemberShare(imgAdd, info);
				}
			});
		}else{
			imgAdd.setVisibility(GONE);
		}
		addView(view);
	}

	private void addMemberShare(final ImageView imageView , final ShopItemInfo info) {
		LoadingDialog.make(mContext).show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
			jsonObject.put("PRODUCT_CLS_ID",   info.getId());

			HttpClient.getInstance(mContext).requestAsynPost("MembershopProdAdd", jsonObject, new HttpClient.ReqCallBack() {
				@Override
				public void onReqSuccess(String result) {
					// The loading dialog shown before the request is cancelled in both callbacks.
					LoadingDialog.make(mContext).cancelDialog();
					Log.e("MembershopProdAdd s=", result);
					com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(result);
					// On success the flag flips from 1 to 0, or from any other value to 1, and the
					// icon and info are updated to match. Other codes change nothing and show no
					// message.
					if (jsonObj.getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
						int in_member = info.getIN_MEMBER_STORE() == 1 ? 0 : 1;
						GlideApp.with(getContext()).load(in_member == 1 ?
								R.drawable.point_check : R.drawable.point_uncheck)
								.into(imageView);
						info.setIN_MEMBER_STORE(in_member);
					}
				}

				@Override
				public void onReqFailed(String errorMsg) {
					LoadingDialog.make(mContext).cancelDialog();
					Log.e("MembershopProdAdd e=", errorMsg);
					ToastUtils.showToast(mContext, errorMsg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadTagView (LinearLayout linearLayout, final ShopItemInfo productInfo) {
		// Cleared first so tags are not duplicated if this runs again. Each tag gets one bordered
		// label with 5 dp side padding and a 10 dp end margin.
		linearLayout.removeAllViews();
		int padding = MallUtil.dp2px(mContext, 10f);

		for (int i = 0; i < productInfo.getTagArr().size(); i++) {
			final TextView text = new TextView(mContext);
			text.setTextColor(mContext.getResources().getColor(R.color.banner_red));
			text.setTextSize(12f);
			text.setGravity(Gravity.CENTER);
			text.setBackground(mContext.getResources().getDrawable(R.drawable.corner_red_line_2));
			text.setPadding(padding / 2, 0, padding / 2, 0);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMarginEnd(padding);
			linearLayout.addView(text, layoutParams);

			// The tag object is kept on the view with setTag.
			TFTagInfo tagInfo = productInfo.getTagArr().get(i);
			text.setText(tagInfo.getName());
			text.setTag(tagInfo);
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}


	public void margin(View view, int left, int top, int right, int bottom)
	{
		// Only views whose params support margins are changed. Others are left untouched.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	private void jumpToDetials(int id){
		Intent intent = new Intent(mContext, TFProductActivity.class);
		// The id is passed as a String extra named id.
		intent.putExtra("id", String.valueOf(id));
		mContext.startActivity(intent);
	}
}
