/*
 * Shows one order passed in by intent, with its status, address, store, item list and footer, and
 * a bottom bar of actions that changes with the order's state. On create, the order's status picks
 * the header extra: a two-hour payment countdown for status 0, or an express row for status 5. Its
 * sale type then picks the presale or the normal bottom bar. Bar actions call order, receipt and
 * refund endpoints, open child screens, or start payment. The payment result comes back as a
 * WeChat event that sends the user on to a list screen. The fields info, statusView, countView,
 * downTimer, list and saleType are shared across these steps.
 */
package com.priretec.goods.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PayUtils;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.kefu.ChatModel;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.webview.ReturnActivity;
import com.priretec.goods.wxapi.WxPayResultEvent;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * The order read from the "info" extra in onCreate and never replaced; the adapter, footer,
     * bars and every request read from it.
     */
    private OrderInfo info;
    /**
     * The bottom action bar now shown in order_detail_bottom. Both bar builders remove the
     * previous one first, so at most one is attached, and cancelPayStatue sets it to null.
     */
    private OrderStatusView statusView;
    /**
     * Runs only while an unpaid order is inside its payment window; nulled in onFinish and
     * cancelled in onDestroy.
     */
    private CountDownTimer downTimer;
    /**
     * countView is added only by loadCountDownView and removed by cancelPayStatue; expressView is
     * the text label of the express row.
     */
    private TextView countView,expressView;
    /**
     * Starts false so the first onResume skips the return transition and only sets the flag.
     */
    private boolean isAnim;

    /**
     * Copied from the order at pay time; after a successful payment it picks the screen to go to
     * (4, 5 or the order list).
     */
    private int saleType;
    /**
     * Holds the single order map sent to payment; jumpMineAssemble reads its "id" entry later, so
     * it must be set by payTheOrder first.
     */
    ArrayList list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the null check below, so the early return still leaves a registration
        // that onDestroy removes.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_order_detail);

        //顶部
        Topbar topbar = findViewById(R.id.order_detail_top);
        topbar.setTitle("订单详情");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // With no order extra the screen stays on the bare layout after a toast, and none of the
        // views below are filled.
        info = getIntent().getParcelableExtra("info");
        if(info == null){
            Toast.makeText(this, "订单数据获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Status 0 gets the countdown and status 5 the express row; each of these also builds a
        // bottom bar, which the block below replaces.
        if(info.getStatus() == 0) {
            loadCountDownView();
        }else if(info.getStatus() == 5){
            loadExpressView();
        }

        //底部
        if(info.getSaleType() == 3) {
            // Sale type 3 builds the presale bar from the presale status; every other type builds
            // the normal bar from the order status.
            loadPresaleBottomView(info.getOrderPresaleStatus());
        }else{
            loadBottomStatusView(info.getStatus());
        }

        TextView label = findViewById(R.id.order_detail_status);
        label.setText(info.getDisplayText());

        label = findViewById(R.id.order_detail_top_price);
        // The header total and the footer total show the same formatted value with a "¥" prefix.
        label.setText("¥" + MallUtil.doubleToString(info.getTotalPrice()));

        label = findViewById(R.id.order_detail_receiver);
        label.setText(info.getReceiver());

        label = findViewById(R.id.order_detail_phone);
        label.setText(info.getPhone());

        label = findViewById(R.id.order_detail_address);
        // Province, city, county and street are joined with no separator.
        label.setText(info.getProvince() + info.getCity() + info.getCounty() + info.getAddress());

        label = findViewById(R.id.order_detail_store);
        label.setText(info.getStoreName());

        // Runs last, after info is known to be non-null, because the adapter and footer read it at
        // once.
        loadProducts();

    }

    @Override
    protected void onResume() {
        // Every resume after the first plays the slide-back animation used when returning from a
        // child screen.
        if(isAnim){
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }else{
            isAnim = true;
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Appraise, refund and return screens are all started with request code 100; a result code
        // of 100 from any of them closes this screen too.
        if(requestCode == 100 && resultCode == 100){
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        // Cancelling the timer stops later ticks from writing to countView and stops onFinish from
        // rebuilding the status views after the screen is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroy();

        if(downTimer != null) {
            downTimer.cancel();
        }

    }

    //产品表单
    private void loadProducts(){

        ListView listView = findViewById(R.id.order_detail_list_view);
        // The adapter reads info's detail list on each call, so the row count follows that list's
        // size.
        listView.setAdapter(new OrderDetailAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clickCell has an empty body; each row's own click listener, set in getView,
                // opens the product page instead.
                clickCell(position);
            }
        });

        // The footer holds presale amounts (only when presale info exists), remark, number, time,
        // invoice and total, and is added after the adapter is set.
        View footer = View.inflate(this, R.layout.order_detail_footer, null);
        if(info.getPresaleInfo() != null){
            LinearLayout extraLayout = footer.findViewById(R.id.order_detail_footer_extra);
            addPresaleView(extraLayout);
        }
        TextView label = footer.findViewById(R.id.order_detail_footer_remark);
        label.setText("无");

        label = footer.findViewById(R.id.order_detail_footer_num);
        label.setText(setSpandStr("订单编号", info.getOrderNo()));

        label = footer.findViewById(R.id.order_detail_footer_time);
        label.setText(setSpandStr("下单时间", info.getOrderTime()));

        label = footer.findViewById(R.id.order_detail_footer_invoice);
        // An empty invoice title shows as "无"; this calls length() on the title, so it expects a
        // non-null string.
        label.setText(setSpandStr("发票内容", info.getInvoiceTitle().length() > 0 ? info.getInvoiceTitle() : "无"));

        label = footer.findViewById(R.id.order_detail_footer_price);
        label.setText("¥" + MallUtil.doubleToString(info.getTotalPrice()));

        // Being a footer, it sits after the last product row and is not counted by the adapter's
        // getCount.
        listView.addFooterView(footer);

    }

    private void addPresaleView(LinearLayout layout){

        // One 10dp unit in pixels sets the padding, the dot size (2 units), the divider size and
        // the margins.
        int space = MallUtil.dp2px(this,10.0f);
        layout.setPadding(space,space,space,space);

        // Builds the deposit row, then the divider, then the tail row (isLast true), in this
        // vertical order.
        loadPresaleHor(layout,space,false);

        TextView line = new TextView(this);
        line.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
        // The divider is 1dp wide (space / 10) and 30dp tall, inset by one unit so it lines up
        // under the dot.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(space / 10,space * 3);
        lineParams.setMarginStart(space);
        layout.addView(line,lineParams);

        loadPresaleHor(layout,space,true);

    }

    /**
     * Builds one horizontal row: a status dot, then an amount label, plus a bonus note on the
     * deposit row only.
     */
    private void loadPresaleHor(LinearLayout parent,int space,boolean isLast){

        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setBackgroundColor(Color.WHITE);
        baseLayout.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(baseLayout,baseParams);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(space * 2,space * 2);
        imageParams.setMarginEnd(space);
        baseLayout.addView(imageView,imageParams);
        // Presale status 1 greys both dots and status 4 makes both red. Any other status makes the
        // deposit dot red and the tail dot grey.
        if(info.getOrderPresaleStatus() == 1){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.gray_point));
        }else if(info.getOrderPresaleStatus() == 4){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.red_point));
        }else{
            if(isLast){
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.gray_point));
            }else{
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.red_point));
            }
        }

        TextView label = new TextView(this);
        label.setTextSize(13.0f);
        label.setTextColor(getResources().getColor(R.color.textNormal));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        baseLayout.addView(label,labelParams);
        // The tail row shows getTailAmount; the deposit row shows getPrepaidAmount followed by a
        // smaller red note with getPresaleBonus.
        if(isLast){
            label.setText("尾款：¥" + info.getPresaleInfo().getTailAmount());
        }else{
            label.setText("定金：¥" + info.getPresaleInfo().getPrepaidAmount());

            label = new TextView(this);
            label.setTextSize(12.0f);
            label.setTextColor(getResources().getColor(R.color.banner_red));
            baseLayout.addView(label,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setText("(单价定金可抵" + info.getPresaleInfo().getPresaleBonus() + "元)");
        }

    }

    private SpannableString setSpandStr(String title,String label){

        // The title's colored span covers the title plus the full-width colon. For "订单编号" (4
        // chars), the first span covers 0–5 and the second covers 5 to the end, giving a darker
        // title and a lighter value.
        SpannableString spannableString = new SpannableString(title + "：" + label);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

    //快递信息
    private void loadExpressView(){

        // The whole row is clickable and opens the same express screen as the bar's express
        // action.
        LinearLayout layout = findViewById(R.id.order_detail_express);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpress();
            }
        });

        ImageView icon = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.express_icon);
        icon.setImageDrawable(drawable);
        // The density is cast to int before multiplying, so at density 2.75 the icon is 2 × 20 =
        // 40px; space is 10 raw pixels, not dp.
        int width = (int)MallUtil.screenDensity(this) * 20;
        int space = 10;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width,width);
        iconParams.setMargins(space,space,space,space);
        layout.addView(icon,iconParams);

        expressView = new TextView(this);
        expressView.setTextSize(13.0f);
        expressView.setTextColor(Color.parseColor("#666666"));
        expressView.setGravity(Gravity.CENTER_VERTICAL);
        expressView.setText("快递信息");
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,width);
        labelParams.setMargins(0,space,0,space);
        layout.addView(expressView,labelParams);

        ImageView right = new ImageView(this);
        right.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow_red));
        width = (int)MallUtil.screenDensity(this) * 15;
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(width,width);
        // The arrow is pushed 5px lower than the other margins so it sits closer to the label's
        // text line.
        rightParams.setMargins(space,space + 5,space,0);
        layout.addView(right,rightParams);

        //底部view
        loadBottomStatusView(5);
    }

    //倒计时
    private void loadCountDownView(){

        // The order time must parse as "yyyy-MM-dd HH:mm:ss"; if parsing fails, curDate stays null
        // and no countdown or bar is built here.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = null;
        try{
            curDate = format.parse(info.getOrderTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(curDate == null){
            return;
        }

        //支付期限为两小时
        long orderMillis = curDate.getTime();
        long nowTime = System.currentTimeMillis();
        // The deadline is the order time plus 2 hours (7,200,000 ms), and the rest of the math is
        // in whole seconds.
        long deadlineMillis = orderMillis + 3600 * 2 * 1000;
        long deadlineSeconds = deadlineMillis / 1000;
        nowTime = nowTime / 1000;
        // Example: an order placed at 10:00:00 and viewed at 10:30:00 gives a deadline of
        // 12:00:00, so time = 5400 seconds.
        int time = (int)deadlineSeconds - (int)nowTime;
        // With 5 seconds or less left, or the deadline already past, no countdown is shown and the
        // timer is not started.
        if(time <= 5){
            return;
        }

        LinearLayout layout = findViewById(R.id.order_detail_status_view);

        countView = new TextView(this);
        countView.setTextColor(Color.parseColor("#666666"));
        countView.setTextSize(13.0f);
        countView.setGravity(Gravity.CENTER);
        countView.setPadding(0,5,0,5);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(countView,labelParams);

        // The bar is built only once the countdown label exists; an unparseable or expired order
        // gets its bar from onCreate instead.
        loadBottomStatusView(info.getStatus());

        // The first argument is the remaining seconds converted back to milliseconds, and the
        // timer ticks once per second.
        downTimer = new CountDownTimer(time*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Time is split into seconds, then minutes, then hours. With 5,400,000 ms left:
                // time = 5400, second "0秒", time becomes 90 minutes, and 90 / 60 = 1 gives "1小时".
                int time = (int) (millisUntilFinished / 1000);
                String second = (time % 60) + "秒";
                String hour = "";
                String minute = "";
                time = time / 60;
                if(time / 60 > 0){
                    hour = (time / 60) + "小时";
                    // Minutes are the total seconds less one hour, divided by 60: (5400 − 3600) /
                    // 60 = 30, so the text is "剩余支付时间：1小时30分钟0秒". The window is at most two hours,
                    // so the hour part never exceeds 1.
                    minute = ((int)(millisUntilFinished / 1000) - 3600) / 60 + "分钟";
                }else if(time > 0){
                    minute = time + "分钟";
                }

                String allTime = hour + minute + second;
                allTime = "剩余支付时间：" + allTime;
                countView.setText(allTime);

            }
            @Override
            public void onFinish() {

                // The timer is cleared before the views change, so onDestroy has nothing left to
                // cancel.
                if(downTimer != null) {
                    downTimer.cancel();
                    downTimer = null;
                }

                // When the time runs out, the status reads "交易关闭". The countdown label and bottom
                // bar are removed, and -1 adds no new bar.
                cancelPayStatue("交易关闭",-1);

            }
        };
        downTimer.start();

    }

    //底部方法
    private void orderAction(int type){
        // Dispatches on the action type from OrderStatusView.
        if(type == OrderStatusView.OrderActionPay){

            //付款
            payTheOrder(info);

        }else if(type == OrderStatusView.OrderActionUnpay){

            //取消
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("取消订单");
            builder.setMessage("确定要取消订单吗？");
            // Only the confirm button sends the cancel request; the negative button has no
            // listener and just closes the dialog.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelOrder();
                }
            });
            builder.setNegativeButton("取消",null);
            builder.show();

        }else if(type == OrderStatusView.OrderActionExpress){

            //查看物流
            showExpress();

        }else if(type == OrderStatusView.OrderActionCollection){

            //确定收货
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认收货");
            builder.setMessage("请确认收到商品后在确认收货，确定要确认收货吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmReceive();
                }
            });
            builder.setNegativeButton("取消",null);
            builder.show();

        }else if(type == OrderStatusView.OrderActionAppraise){

            // Started for result with code 100, so an appraise screen that returns 100 also closes
            // this one (see onActivityResult).
            Intent intent = new Intent(this,AppraiseActivity.class);
            intent.putExtra("order",info);
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

        }else if(type == OrderStatusView.OrderActionapplyRefund){

            //申请退货
            Intent intent = new Intent(this,RefundActivity.class);
            // The refund screen gets the whole order under "info"; its result is handled the same
            // way as appraise.
            intent.putExtra("info",info);
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

        }else if(type == OrderStatusView.OrderActionCancelRefund){

            //取消退货
            cancelRefund();

        }else if(type == OrderStatusView.OrderActionServer){

            //联系客服
            ChatModel model = new ChatModel();
            // The chat model carries the order's id, time, price, cover and display status. It is
            // configured on the shared helper before startChat, which must run after it.
            model.setTitle(info.getStoreName());
            model.setOrderId(String.valueOf(info.getId()));
            model.setOrderTime(info.getOrderTime());
            model.setPrice(MallUtil.doubleToString(info.getTotalPrice()));
            model.setFromOrder("1");
            model.setDescribe("");
            model.setImageUrl(info.getCover());
            model.setItemUrl("");
            model.setStatus(info.getDisplayText());

            KeFuHelper.getInstance().configChatModel(model);
            KeFuHelper.getInstance().startChat();

        }else if(type == OrderStatusView.OrderActionPrepay){

            //付定金
            payTheOrder(info);

        }else if(type == OrderStatusView.OrderActionTailPay){

            //尾款
            if(info.getOrderPresaleStatus() == 2){
                // No tail payment is started while the presale status is 2; payTheOrder would
                // price that status at 0.0.
                return;
            }
            payTheOrder(info);

        }else if(type == OrderStatusView.OrderActionAppraise){

            //评价
            Intent intent = new Intent(this,AppraiseActivity.class);
            // This branch repeats the earlier appraise condition, but starts the screen without a
            // result code.
            intent.putExtra("order",info);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

        }
    }

    //支付
    private void payTheOrder(OrderInfo info){

        // The address map copies receiver, phone and region fields from the order as they stand.
        HashMap map = new HashMap();
        map.put("name",info.getReceiver());
        map.put("phone",info.getPhone());
        map.put("province",info.getProvince());
        map.put("city",info.getCity());
        map.put("county",info.getCounty());
        map.put("address",info.getAddress());

        // A new list is made on each pay attempt, always holding exactly one order map.
        list = new ArrayList();
        HashMap tempMap = new HashMap();
        double price;
        // For presale orders, status 1 charges the deposit and status 3 the tail amount; any other
        // presale status sends 0.0. Other sale types send the full total.
        if(info.getSaleType() == 3){
            if(info.getOrderPresaleStatus() == 1){
                price = info.getPresaleInfo().getPrepaidAmount();
            }else if(info.getOrderPresaleStatus() == 3){
                price = info.getPresaleInfo().getTailAmount();
            }else {
                price = 0.0;
            }
        }else{
            price = info.getTotalPrice();
        }
        // The map holds the chosen price, the order number and the id; jumpMineAssemble later
        // reads the id back.
        tempMap.put("totalPrice",price);
        tempMap.put("orderNo",info.getOrderNo());
        tempMap.put("id",info.getId());
        list.add(tempMap);

        HashMap payInfo = new HashMap();
        payInfo.put("address",map);
        payInfo.put("order",list);

        // isPresale is 1 only for sale type 3, matching the price rule above.
        if(info.getSaleType() == 3){
            payInfo.put("isPresale",1);
        }else{
            payInfo.put("isPresale",0);
        }
        // Saved here because the payment result arrives later as an event, and its handler has no
        // other way to know the order's sale type.
        saleType = info.getSaleType();
        showBottomPayDialog(payInfo);

    }

    private void showBottomPayDialog(final HashMap payInfo){

        BottomSheetDialogUtils.showBoottomPayDialog(this, new BottomSheetDialogUtils.OnPayClickListener() {
            @Override
            public void onPayClick(String type) {
                // The chosen pay type is passed with the built map; this activity is given as both
                // the context and the second argument.
                PayUtils.pay(payInfo,type,OrderDetailActivity.this,OrderDetailActivity.this);
            }
        });

    }

    //取消退款
    private void cancelRefund(){

        // The loading dialog is shown before the request and dismissed in the response handler, or
        // in the catch if building the request throws.
        LoadingDialog.make(this).show();

        try{

            JSONObject json = new JSONObject();
            json.put("ID",info.getId());

            // Both callbacks go to one handler: success passes the body with an empty error, and
            // failure passes an empty body with the message.
            HttpClient.getInstance(this).requestAsyn("RefundCancel", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    cancelRefundResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    cancelRefundResponse("",errorMsg);
                }
            });

        }catch (Exception e){
            // Reached only if building the JSON or sending the request throws; no toast is shown
            // on this path.
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    private void cancelRefundResponse(String result,String errorMsg){

        // Dismissed first so the dialog closes on every outcome, including a parse failure.
        LoadingDialog.cancel();

        try{
            JSONObject json = new JSONObject(result);
            // optInt falls back to 0 when CODE is missing, and that value is compared with
            // CODE_SUCCESS like any other code.
            int code = json.optInt("CODE",0);
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(this, "退款失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // A failed request passes an empty body, and new JSONObject("") throws, so the same
            // refund-failed toast appears.
            Toast.makeText(this, "退款失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    //确认收货
    private void confirmReceive(){

        // The dialog is shown outside the try, so the catch below must dismiss it itself.
        LoadingDialog.make(this).show();

        try{

            JSONObject json = new JSONObject();
            json.put("ORDER_NO",info.getOrderNo());

            // The order number is the key for receipt, as it is for cancel; refund cancel uses the
            // numeric id instead.
            HttpClient.getInstance(this).requestAsyn("OrderReceive", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    receiveResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    receiveResponse("",errorMsg);
                }
            });

        }catch (Exception e){
            // If building or sending the request throws, the dialog is closed and the
            // receipt-failed toast is shown.
            LoadingDialog.cancel();
            Toast.makeText(this, "收货失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void receiveResponse(String result,String errorMsg){

        // Dismissed before parsing so the dialog never stays up after a response.
        LoadingDialog.cancel();

        try{
            // getInt throws when CODE is missing, which sends the flow to the catch and its
            // errorMsg fallback.
            JSONObject json = new JSONObject(result);
            int code = json.getInt("CODE");
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                String err = json.optString("ERROR","");
                // Message order: the server's ERROR text, then the request's error message, then
                // the fixed receipt-failed text.
                if(err == null || err.length() == 0){
                    err = (errorMsg == null || errorMsg.length() == 0) ? "收货失败，请稍后重试" : errorMsg;
                }
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            }else{
                // On success the status reads "交易完成", a new bar is built from info, and the screen
                // closes right after.
                cancelPayStatue("交易完成",6);
                finish();
            }
        }catch (Exception e){
            // This path covers a failed request (empty body) and a body that does not parse or
            // lacks CODE.
            String err = (errorMsg == null || errorMsg.length() == 0) ? "收货失败，请稍后重试" : errorMsg;
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        }

    }

    //取消订单
    private void cancelOrder(){

        // Unlike the other requests, the loading dialog is shown inside the try, so the catch
        // always dismisses it.
        try{

            LoadingDialog.make(this).show();
            JSONObject json = new JSONObject();
            json.put("ORDER_NO",info.getOrderNo());

            // Both callbacks go to cancelReponse, in the same body-or-error form as the other
            // requests.
            HttpClient.getInstance(this).requestAsyn("OrderCancel", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    cancelReponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    cancelReponse("",errorMsg);
                }
            });

        }catch (Exception e){
            // If building the request throws, the dialog closes with no toast.
            LoadingDialog.cancel();
            e.printStackTrace();
        }

    }

    private void cancelReponse(String result,String errorMsg){

        // Dismissed before parsing so every outcome clears the loading dialog.
        LoadingDialog.cancel();

        try{
            JSONObject json = new JSONObject(result);
            int code = json.getInt("CODE");
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                // getString throws when ERROR is absent, so a failure body without ERROR falls
                // into the catch and its generic toast.
                String err = json.getString("ERROR");
                if(err == null || err.length() == 0){
                    err = (errorMsg == null || errorMsg.length() == 0) ? "取消订单失败，请稍后重试" : errorMsg;
                }
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            }else{
                // Success marks the order closed and removes the countdown and bar. With -1, no
                // bar is added back.
                cancelPayStatue("交易关闭",-1);
            }
        }catch (Exception e){
            // Any parse failure, including the empty body from a failed request, shows only the
            // fixed cancel-failed text; errorMsg is not used here.
            Toast.makeText(this, "取消订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelPayStatue(String title,int type){

        // Removes the countdown label (it may be absent) and replaces the status text with the
        // given title.
        LinearLayout layout = findViewById(R.id.order_detail_status_view);
        layout.removeView(countView);

        TextView label = findViewById(R.id.order_detail_status);
        label.setText(title);

        layout = findViewById(R.id.order_detail_bottom);
        // The bar is removed and nulled, so the builders below start with an empty slot.
        layout.removeView(statusView);
        statusView = null;

        // Only a positive type rebuilds a bar; -1 leaves the bottom area empty.
        if(type > 0){
            loadBottomStatusView(type);
        }
    }

    private void loadPresaleBottomView(int type){

        // Removing the old bar first keeps a single bar in the layout even when this runs more
        // than once.
        LinearLayout layout = findViewById(R.id.order_detail_bottom);
        if(statusView != null){
            layout.removeView(statusView);
            statusView = null;
        }

        // The presale bar is given the order and the presale status; its actions go to the same
        // orderAction dispatch as the normal bar.
        statusView = new OrderStatusView(this);
        statusView.setData(info);
        statusView.loadDetailPresaleStatus(type);
        statusView.setOnOrderStatusListenter(new OrderStatusView.OnOrderStatusListener() {
            @Override
            public void orderViewActionWithType(int type, int index) {
                orderAction(type);
            }
        });

        layout.addView(statusView);
    }

    private void loadBottomStatusView(int status){

        // Same rule as the presale bar: any previous bar is removed before a new one is added.
        LinearLayout layout = findViewById(R.id.order_detail_bottom);
        if(statusView != null){
            layout.removeView(statusView);
            statusView = null;
        }

        statusView = new OrderStatusView(this);
        // The judge status is set before setData and loadOrderDetailStatus, so the bar has it when
        // it builds its buttons.
        statusView.setJudgeStatus(info.getJudgeStatus());
        statusView.setData(info);
        // The bar is built from info.getStatus() and index 0, whatever status the caller passed
        // in.
        statusView.loadOrderDetailStatus(info.getStatus(),0);
        statusView.setOnOrderStatusListenter(new OrderStatusView.OnOrderStatusListener() {
            @Override
            public void orderViewActionWithType(int type, int index) {
                orderAction(type);
            }
        });

        layout.addView(statusView);

    }

    //跳物流
    private void showExpress(){

        // The express screen gets the order number under "code" and the cover under "image".
        Intent intent = new Intent(this,ExpressActivity.class);
        intent.putExtra("code",info.getOrderNo());
        intent.putExtra("image",info.getCover());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

    }

    //表单代理
    private void clickCell(int row){

    }

    //退款/退货操作
    private void refundReturnAction(int row){

        // Reached from a row's refund label; the row index comes from that label's tag.
        OrderDetailInfo detailInfo = info.getDetialList().get(row);
        // Items in state 4 or 5, which the adapter labels as refund or return succeeded, open
        // nothing.
        if(detailInfo.getState() != 4 && detailInfo.getState() != 5){
            jumpWebViewWithTag(row);
        }

    }

    private void jumpWebViewWithTag(int row){

        // Opens the return page for one item by passing the whole order plus the row index; a
        // result of 100 closes this screen.
        Intent intent = new Intent(this,ReturnActivity.class);
        intent.putExtra("order",info);
        intent.putExtra("row",row);
        startActivityForResult(intent,100);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

    }

    //表单
    private class OrderDetailAdapter extends BaseAdapter{

        /**
         * Backed directly by info's detail list; rows are indexed by list position, and the id is
         * the position.
         */
        @Override
        public int getCount() {

            return info.getDetialList().size();
        }

        @Override
        public Object getItem(int position) {

            return info.getDetialList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused, so every view setting below is reset on each call for
            // the current row.
            if(convertView == null){
                convertView = View.inflate(OrderDetailActivity.this,R.layout.order_detail_cell,null);
            }

            //产品信息
            OrderDetailInfo detialInfo = info.getDetialList().get(position);
            // The tag holds the product class id and the click handler casts it to int, so the id
            // must be an Integer.
            convertView.setTag(detialInfo.getProdClsId());

            ImageView image = convertView.findViewById(R.id.order_Detail_cell_image);
            GlideApp.with(OrderDetailActivity.this).load(detialInfo.getCover()).into(image);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row opens that product's detail page by class id.
                    int clsId = (int)v.getTag();
                    jumpDetail(clsId);
                }
            });

            TextView label = convertView.findViewById(R.id.order_detail_extra);
            // Made visible first because a recycled row may have been set to GONE for an earlier
            // item.
            label.setVisibility(View.VISIBLE);
            boolean refundTag = false;

            // Presale orders allow refunds only at presale status 4. Other orders allow them at
            // status 1 to 7, for items in state 1, 2 or 3.
            if(info.getSaleType() == 3)
            {
                if(info.getOrderPresaleStatus() == 4) {
                    refundTag = true;
                }
            }else {
                if (info.getStatus() > 0 && info.getStatus() < 8) {

                    int state = detialInfo.getState();
                    if (state == 1 || state == 2 || state == 3) {
                        refundTag = true;
                    }
                }
            }

            if(refundTag){
                //退货||退款
                label.setTag(position);
                // The row index is read from the tag at click time, so a recycled label always
                // acts on the row it now shows.
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int row = (int)v.getTag();
                        refundReturnAction(row);
                    }
                });

                int state = detialInfo.getState();
                // State 1 shows the refund button text, 2 shows refund in progress, and any other
                // state shows return in progress.
                if(state == 1){
                    label.setText("退款");
                }else if(state == 2){
                    label.setText("退款中");
                }else{
                    label.setText("退货中");
                }

            }else{

                // Clears the listener, clickability and tag a recycled label may carry, so a
                // non-refundable row cannot start a refund.
                label.setOnClickListener(null);
                label.setClickable(false);
                label.setTag(null);
                int state = detialInfo.getState();
                // State 4 shows refund succeeded and 5 shows return succeeded; every other state
                // hides the label.
                if(state == 4){
                    label.setText("退款成功");
                }else if(state == 5){
                    label.setText("退货成功");
                }else{
                    label.setVisibility(View.GONE);
                }

            }

            label = convertView.findViewById(R.id.order_detail_cell_name);
            label.setText(detialInfo.getName());

            label = convertView.findViewById(R.id.order_detail_cell_describe);
            // The color and spec names are joined with a comma.
            label.setText(detialInfo.getColorName() + "," + detialInfo.getSpecName());

            label = convertView.findViewById(R.id.order_detail_cell_price);
            String price = MallUtil.doubleToString(detialInfo.getPrice());
            SpannableString spanStr = new SpannableString(price + " x" + detialInfo.getQty());
            // The price part is red and the quantity part grey. For "99.00 x2", chars 0–5 are red
            // and " x2" is grey.
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ee4f39")), 0, price.length() , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), price.length(), spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            label.setText(spanStr);

            return convertView;
        }
    }

    //跳产品详情
    private void jumpDetail(int clsId){

        // The product screen takes the class id as a string under "id".
        Intent intent = new Intent(this,TFProductActivity.class);
        intent.putExtra("id",String.valueOf(clsId));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

    }

    //支付
    @Subscriber
    public void onWxPayResultEvent(WxPayResultEvent event) {

        // The code is the WeChat pay result's errCode.
        try {
            // Everything before the delayed jump is inside the try; if it throws, a toast shows
            // and the screen stays open.
            int code = event.getCode();

            String msg = "支付失败";

            // Only ERR_OK counts as paid; it also posts the closeAss message. Common error, user
            // cancel and any other code fall to the failure path.
            if (code == BaseResp.ErrCode.ERR_OK) {
                msg = "支付成功";
                closeAss();
            } else if (code == BaseResp.ErrCode.ERR_COMM) {
                msg = "支付失败";
            } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                msg = "取消支付";
            }

            // The stored WeChat code is cleared on every result that reaches this line, success or
            // failure.
            UserInfo.instance().setWxCode("");
            // On failure the toast shows, the order list opens with type 1, and this screen
            // closes.
            if (code != BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                jumpOrderList(1);
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // After a success the jump waits 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Sale type 4 opens the group-buy screen, type 5 the funding screen, and any other
                // type the order list with type 0; each then closes this screen.
                if (saleType == 4) {

                    jumpMineAssemble();

                } else if(saleType == 5) {

                    jumpMineFunding();

                }else {
                    jumpOrderList(0);
                }

            }
        }, 500);

    }

    private void closeAss(){

        Log.e("eventbus==closeAss","1");
        // The "closeAss" message goes to every EventBus subscriber that takes a MessageEvent.
        EventBus.getDefault().post(new MessageEvent("closeAss"));

    }

    //跳转我的拼团
    private void jumpMineAssemble() {

        // Reads the single order map set by payTheOrder; the group-buy screen gets its id as a
        // string, with "open" as the type.
        HashMap map = (HashMap)list.get(0);

        Intent intent = new Intent(this, MineAssembleActivity.class);
        intent.putExtra("id",String.valueOf(map.get("id")));
        intent.putExtra("type","open");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        finish();

    }

    //跳转我的我要集资
    private void jumpMineFunding() {

        // The funding screen starts with no extras.
        Intent intent = new Intent(this, MineFundingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        finish();

    }

    //跳转我的订单
    private void jumpOrderList(int type){

        Intent intent = new Intent(this,MyOrderActivity.class);
        // The list is opened with type 1 after a failed payment and with type 0 after a success.
        intent.putExtra("type",type);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

        // Each jump closes this screen, so Back from the target screen skips this order detail.
        finish();

    }
}
