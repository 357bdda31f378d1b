/*
 * Shows a bottom-anchored dialog that lists the coupons passed to the constructor and lets the
 * user claim them. The constructor builds, sizes and shows the dialog at once, and TFCouponAdapter
 * draws each coupon with either a claim button or a status image, chosen by its user status.
 * Tapping a claim button posts the coupon and user ids. The row is kept in index so the
 * asynchronous reply can mark that coupon claimed and redraw the list. Tapping a row reports it to
 * the listener only when the coupon is already claimed, and every row tap closes the dialog.
 */
package com.priretec.goods.product;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.tf.TFCouponInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @describe 优惠券列表，用于商品详情界面
 *
 */
public class CouponListDialog {

    private Context context;
    private Dialog dialog;
    private ListView listView;
    private TFCouponAdapter adapter;
    /**
     * The caller's list is kept by reference and is not copied. The adapter reads it live, and a
     * successful claim writes status 1 back into it.
     */
    private ArrayList<TFCouponInfo> arrayList;
    private OnCouponDialogListener listener;
    /**
     * Position of the coupon whose claim request was last sent. couponResponse reads it when the
     * reply arrives to know which entry to mark as claimed.
     */
    private int index;

    /**
     * couponFetchSuccess receives the list position of a tapped coupon that is already claimed.
     * couponShouldLogin is called instead of sending a request when no user is logged in.
     */
    public interface OnCouponDialogListener {
        /**
         * @describe 获取优惠券成功
         */
        void couponFetchSuccess(int index);

        /**
         * @describe 当前未登录
         */
        void couponShouldLogin();
    }

    /**
     * The raw list's elements are read as TFCouponInfo. The dialog is shown before this returns,
     * but listener calls only come from later taps and replies, so a listener set right after
     * construction still receives them.
     */
    public CouponListDialog(Context context, ArrayList arrayList) {
        this.context = context;
        this.arrayList = arrayList;

        dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = View.inflate(context, R.layout.coupon_list_view, null);
        dialog.setContentView(contentView);

        listView = contentView.findViewById(R.id.coupon_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItem(position);
            }
        });
        adapter = new TFCouponAdapter();
        listView.setAdapter(adapter);

        //获取Dialog布局
        Window window = dialog.getWindow();
        //设置Dialog位置在底部
        window.setGravity(Gravity.BOTTOM);
        //获取布局参数
        WindowManager.LayoutParams attributes = window.getAttributes();
        //宽度为屏幕宽度，高度为屏幕高度的70%
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.measure(0, 0);
        // Width is the full screen width and height is 70% of screen height, truncated to int; for
        // example, a 1920 px tall screen gives 1344.0, which becomes 1344.
        double height = context.getResources().getDisplayMetrics().heightPixels;
        double visialHeight = height * 0.7;
        attributes.height = (int)visialHeight;

        attributes.alpha = 9.0f;//设置窗口透明度
        window.setAttributes(attributes);//设置生效
        dialog.show(); //显示对话框
    }

    public void setOnCouponDialogListener(OnCouponDialogListener listener) {
        this.listener = listener;
    }

    /**
     * @describe 优惠券列表点击事件
     */
    private void clickItem(int position) {
        // Position comes straight from the ListView, which has no header here, so it matches the
        // list index. Status 1 is the same value the adapter draws as the claimed icon.
        TFCouponInfo info = arrayList.get(position);
        if (info.getUserStatus() == 1) {
            if (listener != null) listener.couponFetchSuccess(position);
        }
        dialog.dismiss();
    }

    /**
     * @describe 领取优惠券
     */
    private void featchCoupon(int position) {
        // Login is checked before anything else, so nothing is shown or sent for a logged-out
        // user.
        if (!UserInfo.instance().isLogin()) {
            if (listener != null) listener.couponShouldLogin();
            return;
        }

        index = position;
        // The loading dialog is cancelled in couponResponse on both the success and failure
        // callbacks, or in the catch below if building the parameters throws.
        LoadingDialog.make(context).show();
        try {
            TFCouponInfo couponInfo = arrayList.get(position);
            JSONObject params = new JSONObject();
            params.put("CP_ID", couponInfo.getId());
            params.put("USER_ID", UserInfo.instance().getUserId());
            // The request runs asynchronously; both callbacks funnel into couponResponse, and
            // failure passes an empty result with the message as error.
            HttpClient.getInstance(context).requestAsyn("CouponPlatFetch", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("", errorMsg);
                }
            });
        } catch (Exception exception) {
            LoadingDialog.cancel();
            exception.printStackTrace();
        }
    }

    /**
     * @describe 解析领取优惠券结果
     */
    private void couponResponse(String result, String error) {
        LoadingDialog.cancel();
        // A non-empty error means the failure callback fired, so its message is shown and the
        // result is not parsed.
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject response = new JSONObject(result);
            // optInt turns a missing or non-numeric CODE into 0 instead of throwing, and any code
            // other than CODE_SUCCESS gets the generic failure toast.
            int code = response.optInt("CODE", 0);
            if(code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(context, "优惠券获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                // Marking the stored position as claimed and notifying the adapter redraws that
                // row, hiding its button and showing the claimed icon.
                arrayList.get(index).setUserStatus(1);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        } catch (Exception exception) {
            // Reached when the reply is not valid JSON; the same failure toast is shown as for a
            // bad code.
            LoadingDialog.cancel();
            Toast.makeText(context, "优惠券获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }

    /**
     * @describe 优惠券Adapter
     */
    class TFCouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TFCouponHolder couponHolder;
            // A fresh cell is inflated and given a holder only when no recycled view is offered;
            // the holder rides on the view's tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_coupon_cell, null);
                couponHolder = new TFCouponHolder(convertView);
                convertView.setTag(couponHolder);
            } else {
                couponHolder = (TFCouponHolder) convertView.getTag();
            }
            TFCouponInfo couponInfo = arrayList.get(position);
            // Every bind rewrites all cell contents, including the position tag, because a
            // recycled cell may have shown a different coupon.
            couponHolder.updateCell(couponInfo, position);
            return convertView;
        }

        /**
         * @describe 优惠券Holder
         */
        class TFCouponHolder {
            TextView priceView;
            TextView titleView;
            TextView timeView;
            TextView describeView;
            TextView featchView;
            ImageView imgView;
            public TFCouponHolder(View itemView) {
                priceView = itemView.findViewById(R.id.coupon_cell_price);
                titleView = itemView.findViewById(R.id.coupon_cell_title);
                timeView = itemView.findViewById(R.id.coupon_cell_time);
                describeView = itemView.findViewById(R.id.coupon_cell_describe);
                featchView = itemView.findViewById(R.id.coupon_cell_request);
                // The listener is attached once per inflated cell and reads the position from the
                // button's tag at click time. This keeps it correct after the cell is recycled for
                // another row.
                featchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)v.getTag();
                        featchCoupon(index);
                    }
                });
                imgView = itemView.findViewById(R.id.coupon_cell_image);
            }

            public void updateCell(TFCouponInfo couponInfo, int position) {
                //价格
                SpannableString priceString = new SpannableString("¥ " + MallUtil.doubleToString(couponInfo.getCpMoney()));
                // The text is "¥ " plus the amount, and the span runs from index 1 to two
                // characters before the end at 20dip. For "¥ 10.00" (length 7) it covers indices 1
                // to 4, " 10.", leaving the ¥ and the last two digits at the layout's size.
                priceString.setSpan(new AbsoluteSizeSpan(20, true), 1, priceString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(priceString);

                //标题
                titleView.setText(couponInfo.getCpName());
                //时间
                String timeStr = couponInfo.getStartDate() + "-" + couponInfo.getEndDate();
                timeView.setText(timeStr);
                //描述
                describeView.setText(couponInfo.getFetchText());

                featchView.setTag(position);
                // Status -1 shows the claim button; otherwise the image shows, with 1 drawn as
                // claimed and any other value drawn as used.
                if (couponInfo.getUserStatus() == -1) {
                    featchView.setVisibility(View.VISIBLE);
                    imgView.setVisibility(View.GONE);
                } else {
                    featchView.setVisibility(View.GONE);
                    imgView.setVisibility(View.VISIBLE);
                    if(couponInfo.getUserStatus() == 1) {
                        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_gain));
                    } else {
                        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_used));
                    }
                }
            }
        }
    }
}
