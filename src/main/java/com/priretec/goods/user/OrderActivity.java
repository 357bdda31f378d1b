/*
 * Shows the signed-in user's orders, filtered by a status tab, or their refund and after-sale
 * records when started with type 5, in one pull-to-refresh list. Every pull, tab change or resume
 * goes through featchOrderList or refundRequest, whose replies go to orderResponse or
 * refundResponse. Those append parsed rows to dataArray, advance page and create or refresh the
 * single OrderListAdapter. The adapter's isNormal flag tells later row taps whether rows are
 * OrderInfo or RefundOrderInfo. Row actions open other screens, ask for confirmation or post an
 * order operation, and successful operations reload the first page.
 */
package com.priretec.goods.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.pay.PayResultActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.webview.ReturnActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import order.RefundOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {
    /**
     * Index of the next page to request: reset to 0 on refresh and raised by one after each
     * non-empty page. The order list sets it to -1 when no more pages exist, which makes loadMore
     * stop without a request.
     */
    private int page;
    /**
     * Holds OrderInfo rows in order mode and RefundOrderInfo rows in refund mode. It is the list
     * given to the adapter, so every change here is followed by notifyDataSetChanged.
     */
    private ArrayList dataArray;
    private OrderListAdapter orderAdapter;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * The selected status tab. Its view id is mapped by typeWithID to the STATUS value sent with
     * each order request.
     */
    private Button chooseBtn;
    /**
     * Underline under the selected tab, one fifth of the screen wide, moved by changing its start
     * margin.
     */
    private TextView tagView;
    private TextView holdTextView;
    /**
     * isAnim is false until the first onResume, so the back-slide animation is played only when
     * returning to this screen. isRefund is fixed in onCreate from the "type" extra and picks the
     * refund request path everywhere.
     */
    private boolean isAnim, isRefund;
    /**
     * Counts order and refund list requests. Only the reply to the latest one is applied.
     */
    private int orderRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        page = 0;
        dataArray = new ArrayList();
        Topbar topbar = (Topbar)findViewById(R.id.order_top_view);
        topbar.setShowTopActivity(this);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // Type 5 selects refund mode. Types 1 to 4 preselect a status tab, and any other value
        // selects the "all" tab.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 5){
            isRefund = true;
            LinearLayout segmentView = (LinearLayout)findViewById(R.id.order_segment_view);
            // Status tabs mean nothing for refund records, so the whole tab row is hidden. This
            // also means itemClickWidthId only runs in order mode.
            segmentView.setVisibility(View.GONE);
            topbar.setTitle("退款/售后");
        }else {
            isRefund = false;
            topbar.setTitle("我的订单");
        }
        // Called in both modes so that chooseBtn is never null. With type 5 it falls back to the
        // "all" tab.
        loadOrderTypeView(type);

        refreshLayout = (PullToRefreshLayout)findViewById(R.id.order_pull_refresh);
        // Pull down reloads from page 0, and pull up asks for the page in page. Each gesture is
        // ended by finishRefresh and finishLoadMore in the response handler.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                if (isRefund){
                    refundRequest(true);
                }else {
                    featchOrderList(true);
                }
            }

            @Override
            public void loadMore() {
                if (isRefund){
                    refundRequest(false);
                }else {
                    featchOrderList(false);
                }
            }
        });
        listView = (ListView)findViewById(R.id.order_list_view);
        // Tapping a row opens the same detail screen as the row's detail action. jumpDetail picks
        // the screen from the adapter mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("onItemClick: ", "index"+i);
                jumpDetail(i);
            }
        });
        // Placeholder shown over the empty list only when a reply brings no rows and dataArray is
        // still empty.
        holdTextView = (TextView)findViewById(R.id.order_hold_view);
        holdTextView.setText("暂无数据");
        holdTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // overridePendingTransition is called before super.onResume so the returning slide
        // replaces the default animation. The first resume skips it because that one is the entry
        // into this screen.
        if (!isAnim){
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
        // The list is reloaded from page 0 on every resume, including the first, so onCreate
        // itself sends no request. Returning from detail, pay, refund or appraise screens
        // therefore always shows fresh data.
        if(isRefund){
            refundRequest(true);
        }else {
            featchOrderList(true);
        }
    }
    /**
     * Wires the five tab buttons, sizes and places the underline for the starting type, and marks
     * the starting tab in the highlight colour.
     */
    private void loadOrderTypeView(int type){
        Button allBtn = (Button)findViewById(R.id.order_activity_all);
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickWidthId(view);
            }
        });
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        tagView = (TextView)findViewById(R.id.order_item_tag);
        LinearLayout.LayoutParams tagParam = (LinearLayout.LayoutParams)tagView.getLayoutParams();
        // Five tabs share the screen width. For example, at 1080 px wide the underline is 216 px,
        // and type 3 puts its start margin at 216 * 3 = 648 px. The layout order this relies on
        // matches typeWithID's numbers, with "all" at position 0.
        tagParam.width = width/5;
        tagParam.setMarginStart(tagParam.width*type);
        tagView.setLayoutParams(tagParam);

        Button btn1 = (Button)findViewById(R.id.order_activity_send);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickWidthId(view);
            }
        });
        Button btn2 = (Button)findViewById(R.id.order_activity_wait_appraise);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickWidthId(view);
            }
        });
        Button btn3 = (Button)findViewById(R.id.order_activity_wait_collect);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickWidthId(view);
            }
        });
        Button btn4 = (Button)findViewById(R.id.order_activity_wait_pay);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickWidthId(view);
            }
        });
        // Intent types map to the buttons whose typeWithID value equals the same number: 1
        // wait_pay, 2 send, 3 wait_collect, 4 wait_appraise. The "all" tab maps to -1.
        if (type == 1){
            chooseBtn = btn4;
        }else if (type == 2){
            chooseBtn = btn1;
        }else if (type == 3){
            chooseBtn = btn3;
        }else if (type == 4){
            chooseBtn = btn2;
        }else{
            chooseBtn = allBtn;
        }
        chooseBtn.setTextColor(Color.parseColor("#ee4f39"));
    }

    /**
     * Switches the selected tab: the old tab goes grey, the new one red, the underline moves, and
     * the first page is reloaded for the new filter.
     */
    private void itemClickWidthId(View view){
        // Tapping the tab that is already selected does nothing, so no duplicate request is sent.
        if (view.getId() == chooseBtn.getId()){
            return;
        }
        chooseBtn.setTextColor(Color.parseColor("#666666"));
        chooseBtn = (Button)view;
        chooseBtn.setTextColor(Color.parseColor("#ee4f39"));
        int type = typeWithID(view.getId());
        LinearLayout.LayoutParams tagParam = (LinearLayout.LayoutParams)tagView.getLayoutParams();
        // The "all" tab gives type -1, clamped to 0 so its underline sits at the left edge rather
        // than at a negative margin.
        tagParam.setMarginStart(Math.max(type, 0) * tagParam.width);
        tagView.setLayoutParams(tagParam);
        featchOrderList(true);
    }

    /**
     * Requests one page of orders filtered by the selected tab. With isRefresh it restarts at page
     * 0, otherwise it asks for the page stored in page.
     */
    private void featchOrderList(final boolean isRefresh){
        if (isRefresh){
            page = 0;
            // The rows are cleared at once and the list redrawn, so the old filter's rows never
            // stay visible beside the new reply. Before the adapter exists there is nothing on
            // screen to clear.
            if (orderAdapter != null && dataArray.size()>0){
                dataArray.clear();
                orderAdapter.notifyDataSetChanged();
            }
        }else {
            // page -1 is set by orderResponse after an empty page. The load-more spinner must be
            // stopped here because no reply will arrive to stop it.
            if (page < 0){
                refreshLayout.finishLoadMore();
                Toast.makeText(this,"没有更多数据",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            LoadingDialog.make(this).show();
            JSONObject jsonObject = new JSONObject();
            // STATUS is sent as text: "-1" for the "all" tab, otherwise 1 to 4. The same type is
            // captured so the reply can decide whether rows show a comment button.
            final int type = typeWithID(chooseBtn.getId());
            jsonObject.put("STATUS",String.valueOf(type));
            // Each new request takes a fresh id. A slower earlier reply, for example from a tab
            // tapped just before another, is then dropped rather than appended to the newer
            // filter's rows.
            final int requestId = ++orderRequestId;
            String method = "OrderFilter";
            HttpClient.getInstance(this).requestAsynWithPageIndex(method, page, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if (requestId == orderRequestId){
                        orderResponse(result,"",type);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if (requestId == orderRequestId){
                        orderResponse("", errorMsg,type);
                    }
                }
            });
        }catch (Exception e){
            // Reached only if building the request throws. The dialog shown just above is closed,
            // since no callback will close it.
            LoadingDialog.cancel();
            Toast.makeText(this,"数据获取失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same paging and request-id rules as featchOrderList, but posts an empty filter to
     * PostSaleFilter for the refund list.
     */
    private void refundRequest(boolean isRefresh){
        if (isRefresh){
            page = 0;
            if (orderAdapter != null && dataArray.size()>0){
                dataArray.clear();
                orderAdapter.notifyDataSetChanged();
            }
        }else {
            if (page < 0){
                refreshLayout.finishLoadMore();
                Toast.makeText(this,"没有更多数据",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            LoadingDialog.make(this).show();
            JSONObject jsonObject = new JSONObject();
            final int requestId = ++orderRequestId;
            String method = "PostSaleFilter";
            HttpClient.getInstance(this).requestAsynWithPageIndex(method, page, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if (requestId == orderRequestId){
                        refundResponse(result,"");
                    }
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    if (requestId == orderRequestId){
                        refundResponse("",errorMsg);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ends the dialog and both pull gestures first, so they stop even when the reply is an error
     * or cannot be parsed.
     */
    private void refundResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE reads as 0 and is treated like any other non-success code.
            int errcode = jsonObject.optInt("CODE", 0);
            if (errcode == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray dataItems = jsonObject.optJSONArray("DATA");
                // An empty page returns without touching page, showing the placeholder only when
                // the list is empty.
                if (dataItems == null || dataItems.length() == 0){
                    if (dataArray.size() == 0){
                        holdTextView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                holdTextView.setVisibility(View.GONE);
                for (int i = 0; i < dataItems.length(); i++){
                    JSONObject infoJson = dataItems.optJSONObject(i);
                    RefundOrderInfo info = new RefundOrderInfo(infoJson);
                    dataArray.add(info);
                }
                // page moves on only after rows were added, so a failed or empty reply leaves the
                // next load-more asking for the same page.
                page++;
                // The adapter is built once, from the first non-empty reply, in refund mode. It
                // has no comment button, and its row actions go to refundCellAction.
                if (orderAdapter == null) {
                    orderAdapter = new OrderListAdapter(this, dataArray);
                    orderAdapter.setShowCommentBtn(false);
                    orderAdapter.setOnOrderAdapterListener(new OrderListAdapter.OnOrderAdatperListener(){
                        @Override
                        public void orderCellAction(int action, int index) {
                            refundCellAction(action,index);
                        }

                        @Override
                        public void orderStoreAction(String storeId) {
                            showStore(storeId);
                        }
                    });
                    orderAdapter.isNormal = false;
                    listView.setAdapter(orderAdapter);
                } else {
                    // On later replies the same adapter is reused, and its mode flags are set
                    // again before redrawing.
                    orderAdapter.isNormal = false;
                    orderAdapter.setShowCommentBtn(false);
                    orderAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,"数据获取失败",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the placeholder with custom text in place of the default "暂无数据".
     */
    private void loadNoDataView(String tips){
        holdTextView.setVisibility(View.VISIBLE);
        holdTextView.setText(tips);
    }

    /**
     * Applies one order page. type is the tab that was selected when the request was sent, not the
     * tab selected now.
     */
    private void orderResponse(String result, String errorMsg, int type){
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject infos= new JSONObject(result);
            // getInt throws when CODE is missing. That ends in the catch below, which only logs
            // and leaves the list unchanged.
            int errcode = infos.getInt("CODE");
            if (errcode == ResponseCodeUtils.CODE_SUCCESS){
                // Orders sit one level deeper than refund records, under DATA.ORDER_LIST.
                JSONArray dataItems = infos.optJSONObject("DATA").getJSONArray("ORDER_LIST");
                // An empty page with no rows shown means the filter has no orders, so the
                // placeholder appears and paging stays at 0. An empty page after earlier rows
                // means the end was reached, so page becomes -1 and load-more stops.
                if (dataItems.length() == 0){
                    if (dataArray.size() == 0){
                        page = 0;
                        holdTextView.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(this,"没有更多数据",Toast.LENGTH_SHORT).show();
                        page = -1;
                    }
                }else {
                    holdTextView.setVisibility(View.GONE);
                    for (int i = 0; i < dataItems.length(); i++){
                        JSONObject item = dataItems.getJSONObject(i);
                        OrderInfo orderInfo = new OrderInfo(item);
                        dataArray.add(orderInfo);
                    }
                    page++;
                    if (orderAdapter == null){
                        orderAdapter = new OrderListAdapter(this, dataArray);
                        // Rows show the comment button only when the reply is for the
                        // wait_appraise tab (type 4).
                        orderAdapter.setShowCommentBtn(type == 4);
                        orderAdapter.setOnOrderAdapterListener(new OrderListAdapter.OnOrderAdatperListener(){
                            @Override
                            public void orderCellAction(int action, int index) {
                                orderCellActionWithType(action,index);
                            }

                            @Override
                            public void orderStoreAction(String storeId) {
                                showStore(storeId);
                            }
                        });
                        orderAdapter.isNormal = true;
                        listView.setAdapter(orderAdapter);
                    }else {
                        orderAdapter.isNormal = true;
                        orderAdapter.setShowCommentBtn(type == 4);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                // errorMsg is always empty on this path, because a non-empty one returned above,
                // so the generic retry message is what appears.
                Toast.makeText(this,errorMsg.length() == 0 ? "数据获取失败，请稍后重试":errorMsg,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * OrderActionDetail opens the return screen with request code 100. OrderActionCancelRefund asks
     * for confirmation before cancelling the refund. Other codes are ignored.
     */
    private void refundCellAction(int action, int row){
        if (action == OrderStatusView.OrderActionDetail){
            RefundOrderInfo info = (RefundOrderInfo)dataArray.get(row);
            String orderId = String.valueOf(info.getOrderDetailId());
            Intent intent = new Intent(this,ReturnActivity.class);
            intent.putExtra("ORDER_DETAIL_ID", orderId);
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }else if (action == OrderStatusView.OrderActionCancelRefund){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("取消退款");
            builder.setMessage("确定要取消退款吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cancelReply(row);
                }
            });
            builder.setNegativeButton("取消",null);
            builder.show();
        }
    }

    /**
     * Cancels the refund or return request for a refund row. The API method depends on the
     * record's getIsRefund flag: 1 uses RefundCancel, any other value uses ReturnCancel.
     */
    private void cancelReply(int row){
        RefundOrderInfo orderInfo = (RefundOrderInfo)dataArray.get(row);
        String method = orderInfo.getIsRefund() == 1 ? "RefundCancel":"ReturnCancel";
        try {
            LoadingDialog.make(this).show();
            JSONObject postItem = new JSONObject();
            // The record's own ID is posted, not its order detail id.
            postItem.put("ID",orderInfo.getId());
            HttpClient.getInstance(this).requestAsyn(method, HttpClient.TYPE_POST_JOSN, postItem, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    cancelResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    cancelResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }
    /**
     * On success the refund list is reloaded from page 0, so the cancelled record's new state
     * comes from the server.
     */
    private void cancelResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        // A network failure arrives with a non-empty errorMsg and an empty result, and only the
        // message is shown.
        if (errorMsg.length() > 0){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int errcode = jsonObject.optInt("CODE", 0);
            if (errcode == ResponseCodeUtils.CODE_SUCCESS){
                refundRequest(true);
            }else {
                Toast.makeText(this,"数据提交失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles row actions while the adapter shows orders, using the action codes from
     * OrderStatusView.
     */
    private void orderCellActionWithType(int action, int index){
        // If the adapter is in refund mode its rows are RefundOrderInfo, so casting to OrderInfo
        // below would fail. Those actions go to refundCellAction instead.
        if (orderAdapter.isNormal == false){
            refundCellAction(action, index);
            return;
        }
        // Captured as final so the dialog callbacks below act on the order that was tapped, even
        // if the list changes before the button is pressed.
        final OrderInfo info = (OrderInfo)dataArray.get(index);
        switch (action){
            // Cancelling an unpaid order, deleting an order and confirming receipt each ask for
            // confirmation. They then post the order number through orderOperationWithMethod,
            // which reloads the first page on success.
            case OrderStatusView.OrderActionUnpay:{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("取消订单");
                builder.setMessage("确定要取消订单吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        orderOperationWithMethod("OrderCancel", info.getOrderNo());
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                break;}
            case OrderStatusView.OrderActionDetail:{
                jumpDetail(index);
                break;}
            // Full payment, deposit (Prepay) and tail payment all go through payTheOrder, which
            // picks the amount from the order's sale type and presale status.
            case OrderStatusView.OrderActionPay:{
                payTheOrder((OrderInfo)dataArray.get(index));
                break;}
            case OrderStatusView.OrderActionDelete:{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除订单");
                builder.setMessage("确定要删除该订单吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        orderOperationWithMethod("OrderRemove", info.getOrderNo());
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                break;}
            case OrderStatusView.OrderActionAppraise:{
                OrderInfo orderInfo = (OrderInfo)dataArray.get(index);
                Intent intent = new Intent(this,AppraiseActivity.class);
                intent.putExtra("order",orderInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;
            }case OrderStatusView.OrderActionCollection:{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确认收货");
                builder.setMessage("请确认收到商品后在确认收货，确定要确认收货吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        orderOperationWithMethod("OrderReceive", info.getOrderNo());
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                break;
            }
            // The tracking screen gets the order number as "code" and the cover image as "image".
            case OrderStatusView.OrderActionExpress:{
                OrderInfo orderInfo = (OrderInfo)dataArray.get(index);
                Intent intent = new Intent(this, ExpressActivity.class);
                intent.putExtra("code", orderInfo.getOrderNo());
                intent.putExtra("image", orderInfo.getCover());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;}
            case OrderStatusView.OrderActionPrepay:{
                payTheOrder((OrderInfo)dataArray.get(index));
                break;}
            case OrderStatusView.OrderActionTailPay:{
                // For a tail payment, presale status 2 does nothing. The price rule in payTheOrder
                // covers only statuses 1 and 3.
                if (info.getOrderPresaleStatus() == 2){
                    return;
                }
                payTheOrder((OrderInfo)dataArray.get(index));
                break;}
            case OrderStatusView.OrderActionCancelRefund:{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("取消退款");
                builder.setMessage("确定要取消退款吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                break;}
            // The whole OrderInfo is passed to the refund application screen as the "info" extra.
            case OrderStatusView.OrderActionapplyRefund:{
                Intent intent = new Intent(this,RefundActivity.class);
                intent.putExtra("info",info);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;}
        }
    }

    /**
     * Opens the detail screen for a row. Order rows open OrderDetailActivity with the full
     * OrderInfo, and refund rows open ReturnActivity with the order detail id as text. It is only
     * reachable once rows exist, and at that point orderAdapter is set.
     */
    private void jumpDetail(int index){
        if (orderAdapter.isNormal){
            OrderInfo orderInfo = (OrderInfo)dataArray.get(index);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("info",orderInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }else {
            RefundOrderInfo orderInfo = (RefundOrderInfo)dataArray.get(index);
            String orderId = String.valueOf(orderInfo.getOrderDetailId());
            Intent intent = new Intent(this,ReturnActivity.class);
            intent.putExtra("ORDER_DETAIL_ID", orderId);
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    }

    /**
     * Builds the payment data for one order, with address and order fields, and passes it to
     * PayResultActivity as a serializable HashMap under "payInfo".
     */
    private void payTheOrder(OrderInfo info){
        //组装支付信息进入支付页面
        HashMap allInfo = new HashMap();
        HashMap address = new HashMap();
        address.put("name",info.getReceiver());
        address.put("phone",info.getPhone());
        address.put("province",info.getProvince());
        address.put("city",info.getCity());
        address.put("county",info.getCounty());
        address.put("address",info.getAddress());

        ArrayList orderArray = new ArrayList();
        HashMap tmpOrder = new HashMap();

        // Presale orders (saleType 3) charge the deposit while presale status is 1 and the balance
        // while it is 3, and any other status gives 0. Other orders charge getTotalPrice. For
        // example, saleType 3 with status 3 takes getTailAmount.
        double orderPrice = info.getSaleType() == 3 ?
                (info.getOrderPresaleStatus() == 1 ?
                        info.getPresaleInfo().getPrepaidAmount() :
                        (info.getOrderPresaleStatus() == 3 ?
                                info.getPresaleInfo().getTailAmount() : 0)) :
                info.getTotalPrice();
        tmpOrder.put("totalPrice", orderPrice);
        tmpOrder.put("orderNo", info.getOrderNo());
        // The pay screen receives a list of orders, here always holding just this one.
        orderArray.add(tmpOrder);

        allInfo.put("address",address);
        allInfo.put("order", orderArray);

        //预售订单（saleType为3）时isPresale为1，否则为0
        if (info.getSaleType() == 3){
            allInfo.put("isPresale",1);
        }else {
            allInfo.put("isPresale",0);
        }

        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("payInfo",allInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Posts one order operation (OrderCancel, OrderRemove or OrderReceive) with the order number
     * as ORDER_NO. An empty code sends no body object.
     */
    private void orderOperationWithMethod(String method, String code){
        LoadingDialog.make(this).show();
        JSONObject jsonObject = null;
        try {
            if (code.length() > 0){
                jsonObject = new JSONObject();
                jsonObject.put("ORDER_NO",code);
            }
            HttpClient.getInstance(this).requestAsyn(method, HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    operationResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    operationResponse("",errorMsg);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Chooses the message shown for a failed operation. The server's ERROR text comes first, then
     * errorMsg, then the generic retry text.
     */
    private void operationResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        try{
            // A failed request passes an empty result, which JSONObject cannot parse. The catch
            // below then shows the generic message, not the network error text.
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                // Success reloads the order list from page 0, so the changed order shows its new
                // state or disappears.
                featchOrderList(true);
            }else{
                // getString throws when ERROR is missing, which also leads to the generic message
                // in the catch.
                String error = jsonObject.getString("ERROR");
                if (error != null && error.length() != 0){
                    errorMsg = error;
                }else if (errorMsg == null || errorMsg.length() == 0){
                    errorMsg = "订单操作失败，请稍后重试";
                }
                Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this,"订单操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the shop screen for the store id given by the adapter's store tap.
     */
    private void showStore(String storeId){
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("id",storeId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Maps a tab button id to the STATUS filter value. Any id not listed, including the "all" tab,
     * gives -1.
     */
    private int typeWithID(int resID){
        int type = -1;
        switch (resID){
            case R.id.order_activity_send:
                type = 2;
                break;
            case R.id.order_activity_wait_appraise:
                type = 4;
                break;
            case R.id.order_activity_wait_collect:
                type = 3;
                break;
            case R.id.order_activity_wait_pay:
                type = 1;
                break;
        }
        return type;
    }
}
