/*
 * Shows an order summary: an all-orders entry plus five equal-width status items built in code,
 * each a label with a count. Every clickable view stores its type in its view tag, and one shared
 * handler reads the tag and forwards it to OnOrderItemListener: -1 for all orders, 1 to 5 for the
 * items. updateOrderCount, also run once at construction, fetches counts over HTTP while logged in
 * and writes them into the five labels, or resets them to zero once after logout. The login flag
 * remembers the last state so that reset is not repeated.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalOrderView extends LinearLayout
{
    //订单个数
    private TextView waitPayView;
    private TextView waitSendView;
    private TextView waitReceiveView;
    private TextView waitAppraiseView;
    private TextView serveView;

    private OnOrderItemListener listener;
    /**
     * Starts true so a logged-out first update still writes the zero labels; it turns false after
     * that reset and true again on each logged-in update.
     */
    private boolean login = true;

    public PersonalOrderView(Context context)
    {
        super(context);

        initView();
    }

    public PersonalOrderView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    private void initView()
    {
        View wrapView = LayoutInflater.from(getContext()).inflate(R.layout.personal_order_view, this, true);

        LinearLayout allView = wrapView.findViewById(R.id.personal_order_all_view);
        allView.setOnClickListener(handler);
        // Tags must be Integers, since the handler unboxes them with an int cast.
        allView.setTag(-1);
        LinearLayout itemWrap = wrapView.findViewById(R.id.personal_order_item_wrap);
        // These calls set the five label fields and fix the left-to-right order of items; they
        // must run before updateOrderCount, which writes into those fields.
        addItemView(itemWrap, 1);
        addItemView(itemWrap, 2);
        addItemView(itemWrap, 3);
        addItemView(itemWrap, 4);
        addItemView(itemWrap, 5);

        updateOrderCount();
    }

    private void addItemView(LinearLayout wrapView, int type)
    {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        // One dp in pixels, used as a multiplier: 5 * unit is a 5dp margin and the icon box is
        // 33dp by 20dp.
        int unit = MallUtil.dp2px(getContext(), 1);

        // Width 0 with weight 1 splits the row's width evenly among the weighted children.
        LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams
                (0, LayoutParams.MATCH_PARENT);
        pams.weight = 1;
        pams.setMargins(0, 5 * unit, 0, 5 * unit);
        wrapView.addView(item,pams);
        item.setTag(type);
        item.setOnClickListener(handler);

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lPams = new LinearLayout.LayoutParams(33 * unit, 20 * unit);
        item.addView(icon, lPams);

        TextView text = new TextView(getContext());
        text.setTextColor(getResources().getColor(R.color.textNormal));
        text.setTextSize(12f);
        text.setGravity(Gravity.CENTER);
        item.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // For a type outside 1–5 it stays 0, the icon stays empty and
        // the text view is not kept in any field.
        int iconRes = 0;
        if (type == 1)
        {
            waitPayView = text;
            iconRes = R.drawable.mine_pay;
        }
        else if (type == 2)
        {
            waitSendView = text;
            iconRes = R.drawable.mine_send;
        }
        else if (type == 3)
        {
            waitReceiveView = text;
            iconRes = R.drawable.mine_collect;
        }
        else if (type == 4)
        {
            waitAppraiseView = text;
            iconRes = R.drawable.mine_appraise;
        }
        else if (type == 5)
        {
            serveView = text;
            iconRes = R.drawable.mine_refund;
        }

        if (iconRes > 0)
            icon.setImageDrawable(getResources().getDrawable(iconRes));
    }

    /**
     * Assumes addItemView has set all five fields for types 1 to 5.
     */
    private void initOrderCount()
    {
        waitPayView.setText("待付款(0)");
        waitSendView.setText("待发货(0)");
        waitReceiveView.setText("待收货(0)");
        waitAppraiseView.setText("待评价(0)");
        serveView.setText("退款/售后(0)");
    }

    /**
     * Any view given this handler needs an Integer tag for the unboxing cast.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int type = (int)v.getTag();
            if (listener != null)
                listener.clickOrderItem(type);
        }
    };

    public void updateOrderCount()
    {
        if (UserInfo.instance().isLogin())
        {
            login = true;
            // Posts to the OrderRemidFilter endpoint with no parameters; success goes to
            // countResponse, and failure is ignored, so the labels keep their last text.
            HttpClient.getInstance(getContext()).requestAsynPost("OrderRemidFilter", null, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    countResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg)
                {

                }
            });
        }
        else
        {
            // Resets the labels only on the first logged-out call after a logged-in state.
            if (login)
            {
                login = false;
                initOrderCount();
            }
        }
    }

    /**
     * Parses an object with CODE and DATA; a non-success CODE returns before any label changes.
     * Each count uses optInt with default 0, so DATA {YET_PAID: 2} shows 待付款(2) and 待发货(0). A
     * missing CODE or DATA throws JSONException, which is only printed, and the labels keep their
     * earlier text.
     */
    private void countResponse(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS)
                return;

            JSONObject json = jsonObject.getJSONObject("DATA");
            String pay = "待付款(" + json.optInt("YET_PAID", 0) + ")";
            waitPayView.setText(pay);
            String send = "待发货(" + json.optInt("YET_SENT", 0) + ")";
            waitSendView.setText(send);
            String receive = "待收货(" + json.optInt("YET_RECEIVED", 0) + ")";
            waitReceiveView.setText(receive);
            String appraise = "待评价(" + json.optInt("YET_COMMENT", 0) + ")";
            waitAppraiseView.setText(appraise);
            String sale = "退款/售后(" + json.optInt("POST_SALE", 0) + ")";
            serveView.setText(sale);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setOnOrderItemListener(OnOrderItemListener listener)
    {
        this.listener = listener;
    }

    public interface OnOrderItemListener
    {
        void clickOrderItem(int type);
    }
}
