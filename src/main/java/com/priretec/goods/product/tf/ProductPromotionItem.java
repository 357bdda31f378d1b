/*
 * Builds a horizontal promotion bar with a fixed "fetch coupon" label, a weighted middle area
 * holding a coupon name, and a right arrow. setClsId triggers a "CouponPlatFilter" request without
 * a loading dialog, and couponResponse turns DATA into TFCouponInfo objects and shows the first
 * coupon's name by inflating a small layout into the middle area. Tapping the middle area calls
 * chooseCoupon, which creates a CouponListDialog over the same list. Its login request is
 * forwarded through OnTapCouponItemListener, and a successful fetch replaces the shown name with
 * the chosen coupon's.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.main.tf.TFCouponInfo;
import com.priretec.goods.product.CouponListDialog;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品页面 促销活动信息bar view
 */

public class ProductPromotionItem extends LinearLayout {

    /**
     * Receives only the login request raised by the coupon dialog; it may be null, in which case
     * the request is dropped.
     */
    private OnTapCouponItemListener listener;
    private LinearLayout wrapView;
    /**
     * Null until the first successful response, then replaced by a new list on each one. Indexes
     * reported by the coupon dialog refer to this list.
     */
    private ArrayList<TFCouponInfo> couponArr;
    /**
     * Set by loadCouponView to the most recently inflated name view; while it is set, a later
     * fetch success rewrites its text instead of inflating another view.
     */
    private TextView nameView;
    private String clsId;

    public ProductPromotionItem(Context context) {
        super(context);
        initView();
    }

    public ProductPromotionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        // pad is 10dp in pixels. It is used as the bar's horizontal padding and the middle area's
        // start margin, and twice pad sets the arrow's width.
        int pad = MallUtil.dp2px(getContext(), 10);
        setPadding(pad,0,pad,0);

        TextView titleView = new TextView(getContext());
        titleView.setTextSize(13);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        titleView.setText(getResources().getString(R.string.fetch_coupon));

        wrapView = new LinearLayout(getContext());
        wrapView.setBackgroundColor(Color.WHITE);
        wrapView.setOrientation(HORIZONTAL);
        wrapView.setGravity(Gravity.CENTER_VERTICAL);
        wrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCoupon();
            }
        });
        // Width 0 with weight 1 lets the middle area take all the space left by the label and the
        // 20dp arrow, and the whole area is the tap target.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMarginStart(pad);
        addView(wrapView, params);

        ImageView ig = new ImageView(getContext());
        ig.setBackgroundColor(Color.WHITE);
        ig.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams lp = new LayoutParams(2 * pad,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(ig,lp);
        ig.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
    }

    /**
     * The loading flag only controls showing the dialog. couponResponse cancels it either way, and
     * the catch block cancels it if building the request throws.
     */
    private void fetchCoupon(boolean loading) {
        if (loading) {
            LoadingDialog.make(getContext()).show();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PRODUCT_CLS_ID",clsId);
            HttpClient httpClient = HttpClient.getInstance(getContext());
            httpClient.requestAsyn("CouponPlatFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * A non-empty error means the request failed; the error is shown as a toast. Any CODE other
     * than success, including a missing one read as 0, shows a fixed failure toast.
     */
    private void couponResponse(String json, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(),"优惠券信息获取失败",Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray dataArr = jsonObject.optJSONArray("DATA");
            // The list is rebuilt from DATA on every successful response, so calling setClsId
            // again replaces the coupons rather than adding to them.
            couponArr = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dictS = dataArr.optJSONObject(i);
                TFCouponInfo info = new TFCouponInfo(dictS);
                couponArr.add(info);
            }
            // Only the first coupon's name is shown; an empty list leaves the middle area
            // unchanged.
            if (couponArr.size() > 0) {
                TFCouponInfo info = couponArr.get(0);
                loadCouponView(info.getCpName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null name adds nothing. Otherwise the layout is inflated against wrapView for
     * its layout params without being attached, then added explicitly, so each call appends one
     * more view.
     */
    private void loadCouponView(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        View couponView = LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_coupoun_item,wrapView,false);
        nameView = couponView.findViewById(R.id.text_coupoun_name);
        nameView.setText(name);
        wrapView.addView(couponView);
    }

    private void chooseCoupon() {
        CouponListDialog dialog = new CouponListDialog(getContext(), couponArr);
        // Login requests are forwarded to the outer listener. A successful fetch shows the fetched
        // coupon's name.
        dialog.setOnCouponDialogListener(new CouponListDialog.OnCouponDialogListener() {
            @Override
            public void couponShouldLogin() {
                if (listener != null) {
                    listener.couponLoginAction();
                }
            }

            @Override
            public void couponFetchSuccess(int index) {
                // index is a position in couponArr, the same list handed to the dialog.
                TFCouponInfo info = couponArr.get(index);
                // The existing name view is reused when there is one; it is only inflated here if
                // no coupon name has been shown yet.
                if (nameView != null) {
                    nameView.setText(info.getCpName());
                } else {
                    loadCouponView(info.getCpName());
                }
            }
        });
    }

    /**
     * The id is stored even when empty, but only a non-empty id starts the quiet (no loading
     * dialog) coupon fetch.
     */
    public void setClsId(String clsId) {
        this.clsId = clsId;
        if (TextUtils.isEmpty(clsId)) {
            return;
        }
        fetchCoupon(false);
    }

    public void setOnTapCouponItemListener(OnTapCouponItemListener listener) {
        this.listener = listener;
    }

    public interface OnTapCouponItemListener {
        void couponLoginAction();
    }
}
