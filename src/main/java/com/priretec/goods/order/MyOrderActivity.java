/*
 * Shows the order list for one status tab at a time, loading pages from the "OrderFilter" request
 * and flattening each order into rows that an inner RecyclerView adapter draws. Parsed orders are
 * kept in orderArr for lookups by order number or id. The rows are kept in dataArray as maps
 * holding a "type" and a "value". Buttons on an order's operations row call operateAction with a
 * numeric tag, which confirms and sends cancel, receive or remove requests, or opens payment,
 * logistics or a code dialog; a successful operation reloads from page zero. Payment results
 * arrive as WxPayResultEvent through EventBus, registered in onCreate and unregistered in
 * onDestroy, and lead to a screen chosen by the sale type stored when payment started.
 */
package com.priretec.goods.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PayUtils;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.module.comment.ProductNewAppraiseActivity;
import com.priretec.goods.user.ExpressActivity;
import com.priretec.goods.user.OrderDetailActivity;
import com.priretec.goods.user.OrderDetailInfo;
import com.priretec.goods.user.OrderInfo;
import com.priretec.goods.wxapi.WxPayResultEvent;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyOrderActivity extends AppCompatActivity {
   /**
    * Row kinds stored under the "type" key of each dataArray entry and returned as RecyclerView
    * view types; onCreateViewHolder has a holder only for these four values.
    */
   static final int OrderCellTypeShop = 1;
   static final int OrderCellTypeProuct = 2;
   static final int OrderCellTypeTotal = 3;
   static final int OrderCellTypeOprate = 4;

   /**
    * Status filter sent as the STATUS field: -1 means all orders, otherwise it is the selected tab
    * index, set by segmentClick or by the "type" intent extra.
    */
   private int orderType;
   private RecyclerView recyclerView;
   /**
    * Zero-based index of the next page to request; reset to 0 on refresh, incremented after each
    * non-empty page, and set to -1 when a later page comes back empty, which makes loadMore stop
    * without sending a request.
    */
   private int page;
   /**
    * Sequence number of the latest list request. Responses from older requests are ignored.
    */
   private int requestSeq;
   private PullToRefreshLayout refreshLayout;

   private PlaceholdView holdView;
   private MyOrderAdapter orderAdapter;
   /**
    * Rows are appended in the same order as orderArr, and the adapter reads this list directly, so
    * each change to it is followed by notifyDataSetChanged or by creating the adapter.
    */
   private ArrayList<Map> dataArray;//item数据数组
   private ArrayList<OrderInfo> orderArr;//订单数组

   /**
    * Sale type of the order last passed to payTheOrder; after a successful payment event, 4 opens
    * MineAssembleActivity, 5 opens MineFundingActivity and any other value switches the order tab.
    */
   private int saleType;//支付时订单销售类型
   /**
    * Order number captured when a button is tapped, so dialog callbacks that run later still act
    * on that order.
    */
   private String operateOrder;//正在操作的订单

   EqualSeprateSegment segment;
   /**
    * Single-entry payment list built by payTheOrder; jumpMineAssemble reads the id from its first
    * map, so it has to be filled before a successful payment event with sale type 4.
    */
   ArrayList list;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_my_order);
      // Receives WxPayResultEvent through onWxPayResultEvent; paired with the unregister call in
      // onDestroy.
      EventBus.getDefault().register(this);

      Topbar topbar = (Topbar)findViewById(R.id.my_order_top_bar);
      topbar.setShowTopActivity(this);
      topbar.setTitle("我的订单");
      topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
         @Override
         public void leftClick() {
            finish();
         }

         @Override
         public void rightClick() {

         }
      });

      Intent intent = getIntent();
      // Stays -1, the all-orders filter, when the intent carries no "type" extra.
      orderType = -1;
      if (intent.hasExtra("type")) {
         orderType = intent.getIntExtra("type", -1);
      }

      segment = (EqualSeprateSegment)findViewById(R.id.my_order_segment_view);
      String titles[] = new String[]{
              getResources().getString(R.string.all_order),
              getResources().getString(R.string.order_pay),
              getResources().getString(R.string.order_send),
              getResources().getString(R.string.order_collect),
              getResources().getString(R.string.order_appraise)
      };
      segment.setTitles(titles);
      segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
         @Override
         public void clickSegment(int index) {
            segmentClick(index);
         }
      });
      // Only a positive type selects a tab here. The first fetch is not made in onCreate but in
      // onResume, which runs after it.
      if (orderType > 0) {
         segment.changeTab(orderType);
      }

      refreshLayout = (PullToRefreshLayout)findViewById(R.id.my_order_refresh_view);
      refreshLayout.setRefreshListener(new BaseRefreshListener() {
         @Override
         public void refresh() {
            // Refresh restarts at page 0 and clears the rows; loadMore asks for the page stored in
            // page.
            fetchOrderList(true);
         }

         @Override
         public void loadMore() {
            fetchOrderList(false);
         }
      });

      recyclerView = (RecyclerView)findViewById(R.id.my_order_recycle_view);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
      recyclerView.addItemDecoration(decoration);
      // The adapter is not created here but on the first successful non-empty page in
      // orderResponse.
      dataArray = new ArrayList<>();
      orderArr = new ArrayList<>();
   }

   /**
    * False until the first onResume, so the back slide transition runs only when returning to this
    * screen, not when it first opens.
    */
   private boolean isAnim;

   @Override
   protected void onResume() {
      if (!isAnim) {
         isAnim = true;
      } else {
         overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
      }
      super.onResume();
      // Reloads the first page on every resume, so changes made in the detail, review or payment
      // screens show when the user comes back.
      fetchOrderList(true);
   }

   //tab切换
   private void segmentClick(int index) {
      // Tab 0 maps to the all-orders filter -1; every other tab sends its own index as the status.
      if (index == 0) {//全部订单
         orderType = -1;
      } else {
         orderType = index;
      }
      fetchOrderList(true);
   }

   //获取订单数据
   private void fetchOrderList(boolean refresh) {
      // A refresh clears both lists before requesting, so the new first page never mixes with old
      // pages; the adapter is notified only if it already exists and rows were present.
      if (refresh) {
         page = 0;
         if (orderAdapter != null && dataArray.size() > 0) {
            dataArray.clear();
            orderArr.clear();
            orderAdapter.notifyDataSetChanged();
         }
      } else if (page < 0) {
         refreshLayout.finishLoadMore();
         Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
         return;
      }

      // Removes the empty-state placeholder before each request; orderResponse adds it back only
      // if the first page is empty.
      if (holdView != null) {
         FrameLayout holdFrame = (FrameLayout)findViewById(R.id.my_order_wrap_view);
         holdFrame.removeView(holdView);
         holdView = null;
      }

      try {
         // Each request takes a new sequence number, and both callbacks drop replies whose number
         // no longer equals requestSeq. Example: a tab 1 fetch gets seq 3, then a tab 2 fetch gets
         // seq 4; when seq 3 replies, 3 != 4 and the reply is ignored.
         final int seq = ++requestSeq;
         LoadingDialog.make(this).show();
         JSONObject jsonObject = new JSONObject();
         String status = String.valueOf(orderType);
         jsonObject.put("STATUS", status);
         // The page index is passed apart from the STATUS body.
         HttpClient.getInstance(this).requestAsynWithPageIndex("OrderFilter", page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
               if (seq != requestSeq) return;
               orderResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
               if (seq != requestSeq) return;
               orderResponse("", errorMsg);
            }
         });
      } catch (Exception e) {
         LoadingDialog.cancel();
         Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Handles both outcomes. On failure result is empty, so new JSONObject throws and the catch
    * shows errorMsg, or the busy text if errorMsg is empty. Loading and pull indicators are
    * stopped first in every case.
    */
   private void orderResponse(String result, String error) {
      LoadingDialog.cancel();
      refreshLayout.finishLoadMore();
      refreshLayout.finishRefresh();
      try {
         JSONObject jsonObject = new JSONObject(result);
         int code = jsonObject.getInt("CODE");
         // On a success callback error is empty, so a non-success CODE shows the fallback busy
         // text.
         if (code != ResponseCodeUtils.CODE_SUCCESS) {
            if (error.length() == 0) {
               error = "服务繁忙";
            }
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
         }

         JSONObject dataObject = jsonObject.optJSONObject("DATA");
         JSONArray dataJsonArray = dataObject.getJSONArray("ORDER_LIST");
         // An empty page means either no orders at all, which shows the placeholder, or the end of
         // a longer list, which marks page -1.
         if (dataJsonArray.length() == 0) {//数据读取完了
            if (dataArray.size() == 0) {
               // page stays 0, so a later loadMore requests page 0 again instead of stopping.
               page = 0;
               if (holdView == null) {
                  holdView = new PlaceholdView(this);
                  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                  FrameLayout holdFrame = (FrameLayout)findViewById(R.id.my_order_wrap_view);
                  holdFrame.addView(holdView, params);
                  holdView.setHoldTitle("暂无相关订单");
               }
            } else {
               Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
               page = -1;
            }
            return;
         }

         // Each order expands into consecutive rows: shop header, one row per product, total, then
         // an optional operations row. Example: an order with two products and an operation adds
         // five rows.
         for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject obj = dataJsonArray.getJSONObject(i);
            OrderInfo orderInfo = new OrderInfo(obj);
            orderArr.add(orderInfo);

            HashMap shopMap = new HashMap();
            shopMap.put("type", OrderCellTypeShop);
            OrderCellShop orderCellShop = new OrderCellShop();
            orderCellShop.setName(orderInfo.getStoreName());
            orderCellShop.setStatusStr(orderInfo.getDisplayText());
            orderCellShop.setOrderId(orderInfo.getId());
            shopMap.put("value", orderCellShop);
            dataArray.add(shopMap);


            ArrayList<OrderDetailInfo> detailInfos =  orderInfo.getDetialList();
            for (OrderDetailInfo detailInfo : detailInfos) {
               HashMap productMap = new HashMap();
               productMap.put("type", OrderCellTypeProuct);
               OrderCellProduct cellProduct = new OrderCellProduct();
               cellProduct.setId(detailInfo.getId());
               cellProduct.setName(detailInfo.getName());
               cellProduct.setImgUrl(detailInfo.getCover());
               cellProduct.setColorName(detailInfo.getColorName());
               cellProduct.setSpecName(detailInfo.getSpecName());
               cellProduct.setPrice("¥" + MallUtil.doubleToString(detailInfo.getPrice()));
               cellProduct.setClsId(detailInfo.getClsId());
               // The review button shows only when the order status is 6 or 10, the order's judge
               // status is not 3, and this product's comment star is 0 or less.
               boolean showJudge = (orderInfo.getStatus() == 6 || orderInfo.getStatus() == 10) && (orderInfo.getJudgeStatus() != 3) && (detailInfo.getCommentStar() <= 0);
               cellProduct.setShowJudge(showJudge);
               cellProduct.setOrderId(orderInfo.getId());
               productMap.put("value", cellProduct);
               dataArray.add(productMap);
            }

            // Presale orders (sale type 3) show the deposit until their presale status is above 2,
            // then the balance; other orders show the total price. The item count starts the text
            // in all cases.
            String totalStr;
            //总金额／预售金额
            if (orderInfo.getSaleType() == 3) {//预售订单
               if (orderInfo.getOrderPresaleStatus() > 2) {//尾款
                  totalStr = "共" + orderInfo.getQty() + "商品，尾款¥" + MallUtil.doubleToString(orderInfo.getPresaleInfo().getTailAmount());
               } else {
                  totalStr = "共" + orderInfo.getQty() + "商品，定金¥" + MallUtil.doubleToString(orderInfo.getPresaleInfo().getPrepaidAmount());
               }
            } else {
               totalStr = "共" + orderInfo.getQty() + "商品，总金额¥" + MallUtil.doubleToString(orderInfo.getTotalPrice());
            }
            // The freight note is appended only when the fee is positive.
            if (orderInfo.getFee() > 0) {
               totalStr += "(含运费¥" + MallUtil.doubleToString(orderInfo.getFee()) + ")";
            }
            HashMap totalMap = new HashMap();
            totalMap.put("type", OrderCellTypeTotal);
            totalMap.put("value", totalStr);
            dataArray.add(totalMap);

            //是否有操作项
            boolean hasOperate = cellHasOperate(orderInfo.getStatus(), orderInfo.getSaleType(), orderInfo.getOrderPresaleStatus(), orderInfo.getDELIVERY_TYPE());
            if (hasOperate) {
               HashMap operateMap = new HashMap();
               operateMap.put("type", OrderCellTypeOprate);
               OrderCellOperate cellOperate = new OrderCellOperate();
               cellOperate.setOrderId(orderInfo.getId());
               cellOperate.setStatus(orderInfo.getDisplayStatus());
               cellOperate.setDeliverType(orderInfo.getDELIVERY_TYPE());
               cellOperate.setPresaleStatus(orderInfo.getOrderPresaleStatus());
               cellOperate.setSaleType(orderInfo.getSaleType());
               cellOperate.setOrderNo(orderInfo.getOrderNo());
               operateMap.put("value", cellOperate);
               dataArray.add(operateMap);
            }
         }//end for 订单

         // Advances only after a non-empty page. The first such page creates the adapter, which
         // reads dataArray itself; later pages just notify it.
         page += 1;
         if (orderAdapter == null) {
            orderAdapter = new MyOrderAdapter(this);
            recyclerView.setAdapter(orderAdapter);
         } else {
            orderAdapter.notifyDataSetChanged();
         }

      } catch (Exception e) {
         e.printStackTrace();
         Toast.makeText(this, error.length() > 0 ? error : "服务繁忙", Toast.LENGTH_SHORT).show();
      }
   }

   //订单操作回调
   private void operateAction(int type, String orderNo) {
      // Stores the order number before any dialog, because the positive button callbacks read
      // operateOrder when tapped. Tags come from setTag in showOperate: 1 cancel, 20 and 21
      // presale payments, 3 payment, 7 logistics, 6 receive, 0 delete, 9 code dialog.
      operateOrder = orderNo;
      if (type == 1) {//取消订单
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("取消订单");
         builder.setMessage("确定要取消订单吗？");
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               orderOperationWithMethod("OrderCancel", operateOrder);
            }
         });
         // With a null listener the negative button only dismisses the dialog.
         builder.setNegativeButton("取消", null);
         builder.show();
      } else if (type == 20) {//预售付定金
         // Deposit, balance and normal payment all go through payTheOrder, which picks the amount
         // from the stored order.
         payTheOrder(operateOrder);
      } else if (type == 21) {//付尾款
         payTheOrder(operateOrder);
      } else if (type == 3) {//付款
         payTheOrder(operateOrder);
      } else if (type == 7) {//查看物流
         jumpExpress(operateOrder);
      } else if (type == 6) {//确认收货
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("确认收货");
         builder.setMessage("请确认收到商品后在确认收货，确定要确认收货吗？");
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               orderOperationWithMethod("OrderReceive", operateOrder);
            }
         });
         builder.setNegativeButton("取消", null);
         builder.show();
      } else if (type == 0) {//删除订单
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("删除订单");
         builder.setMessage("确定要删除该订单吗？");
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               orderOperationWithMethod("OrderRemove", operateOrder);
            }
         });
         builder.setNegativeButton("取消", null);
         builder.show();
      } else if (type == 9) {//二维码
         MallUtil.showOrderCodeDialog(this, operateOrder);
      }
   }

   //订单基本操作(取消-删除-收货)
   private void orderOperationWithMethod(String method, String orderNo) {
      // Posts the order number as ORDER_NO to the given method; an empty order number sends a null
      // body.
      LoadingDialog.make(this).show();
      JSONObject jsonObject = null;
      try {
         if (orderNo.length() > 0) {
            jsonObject = new JSONObject();
            jsonObject.put("ORDER_NO", orderNo);
         }
         HttpClient.getInstance(this).requestAsyn(method, HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
               operationResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
               operationResponse("", errorMsg);
            }
         });
      } catch (Exception e) {

      }
   }

   /**
    * On success the list is reloaded from page 0, so the changed status or the removed order
    * shows.
    */
   private void operationResponse(String result, String error) {
      LoadingDialog.cancel();
      try {
         JSONObject jsonObject = new JSONObject(result);
         int code = jsonObject.getInt("CODE");
         if (code == ResponseCodeUtils.CODE_SUCCESS) {//成功重新刷新
            fetchOrderList(true);
         } else {
            // A non-empty server ERROR text overrides the callback message; if ERROR is absent
            // getString throws and the catch shows the fallback text.
            String errorStr = jsonObject.getString("ERROR");
            if (errorStr != null && errorStr.length() != 0) {
               error = errorStr;
            } else if (error == null || error.length() == 0) {
               error = "服务繁忙";
            }
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
         }
      } catch (Exception e) {
         Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
      }
   }

   //支付订单
   private void payTheOrder(String orderNo) {
      // Finds the parsed order by order number and returns quietly if a refresh has since dropped
      // it from orderArr.
      OrderInfo orderInfo = null;
      for (int i = 0; i < orderArr.size(); i++) {
         OrderInfo info = orderArr.get(i);
         if (info.getOrderNo().equals(orderNo)) {
            orderInfo = info;
            break;
         }
      }

      if (orderInfo == null) {
         return;
      }

      // Receiver details are packed into an address map that goes into the pay info under
      // "address".
      HashMap address = new HashMap();
      address.put("name", orderInfo.getReceiver());
      address.put("phone", orderInfo.getPhone());
      address.put("province", orderInfo.getProvince());
      address.put("city", orderInfo.getCity());
      address.put("county", orderInfo.getCounty());
      address.put("address", orderInfo.getAddress());

      list = new ArrayList();
      HashMap map = new HashMap();
      //判断是否预售商品
      double price = 0;
      // For presale orders, status 1 pays the deposit and status 3 the balance; any other presale
      // status leaves price at 0.
      if (orderInfo.getSaleType() == 3) {//预售
         if (orderInfo.getOrderPresaleStatus() == 1) {//定金
            price = orderInfo.getPresaleInfo().getPrepaidAmount();
         } else if (orderInfo.getOrderPresaleStatus() == 3) {//尾款
            price = orderInfo.getPresaleInfo().getTailAmount();
         }
      } else {
         price = orderInfo.getTotalPrice();
      }
      map.put("totalPrice", price);
      map.put("orderNo", orderInfo.getOrderNo());
      map.put("id", orderInfo.getId());
      list.add(map);

      HashMap info = new HashMap();
      info.put("address", address);
      info.put("order", list);

      //判断是否预售商品
      if (orderInfo.getSaleType() == 3) {//预售
         info.put("isPresale", 1);
      } else {
         info.put("isPresale", 0);
      }
      // Saved for onWxPayResultEvent, which picks the follow-up screen from it.
      saleType = orderInfo.getSaleType();
      showBottomPayDialog(info);
   }

   private void showBottomPayDialog(HashMap payInfo) {
      // PayUtils.pay runs only after the user picks a pay type in the bottom sheet, with the map
      // prepared by payTheOrder.
      BottomSheetDialogUtils.showBoottomPayDialog(this, new BottomSheetDialogUtils.OnPayClickListener() {
         @Override
         public void onPayClick(String payType) {
            PayUtils.pay(payInfo, payType, MyOrderActivity.this, MyOrderActivity.this);
         }
      });
   }

   //跳转物流页
   private void jumpExpress(String orderNo) {
      // Sends the order number and cover image to the logistics screen, and does nothing if the
      // order is no longer in orderArr.
      OrderInfo orderInfo = null;
      for (int i = 0; i < orderArr.size(); i++) {
         OrderInfo info = orderArr.get(i);
         if (info.getOrderNo().equals(orderNo)) {
            orderInfo = info;
            break;
         }
      }

      if (orderInfo == null) {
         return;
      }

      Intent intent = new Intent(this, ExpressActivity.class);
      intent.putExtra("code", orderInfo.getOrderNo());
      intent.putExtra("image", orderInfo.getCover());
      startActivity(intent);
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
   }

   //跳转订单详情
   private void jumpOrderDetail(int orderId) {
      // Matches by numeric id rather than order number, because product rows carry only the order
      // id; the whole OrderInfo is put into the intent for the detail screen.
      OrderInfo info = null;
      for (int i = 0; i < orderArr.size(); i++) {
         OrderInfo temp = orderArr.get(i);
         if (temp.getId() == orderId) {
            info = temp;
            break;
         }
      }
      if (info == null) {
         return;
      }

      Intent intent = new Intent(this, OrderDetailActivity.class);
      intent.putExtra("info", info);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
   }

   @Override
   protected void onDestroy() {
      // Unregisters before the activity is torn down, so payment events stop reaching it.
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   //微信支付结果回调
   @Subscriber
   public void onWxPayResultEvent(WxPayResultEvent event) {
      // The WeChat code held in UserInfo is cleared for every result. Cancel and failure show a
      // toast and switch to tab 1; success posts closeAss and falls through to the delayed
      // navigation below.
      try {
         int code = event.getCode();
         String msg = "";
         if (code == BaseResp.ErrCode.ERR_OK)//成功
         {
            msg = "支付成功";
            closeAss();
         } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL)//取消
         {
            msg = "取消支付";
         } else//失败
         {
            msg = "支付失败";
         }
         //清除微信code
         UserInfo.instance().setWxCode("");
         if (code != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            jumpOrderList(1);
            return;
         }
      } catch (Exception e) {
         Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
         return;
      }
      // After a successful payment, waits 500 ms and then opens the screen chosen by the saleType
      // saved in payTheOrder; other types switch to tab 0, the all-orders tab.
      new Handler().postDelayed(new Runnable() {
         public void run() {
            if(saleType==4){
               jumpMineAssemble();
            }else if(saleType==5){
               jumpMineFunding();
            }else {
               jumpOrderList(0);
            }
         }
      }, 500);
   }
   private void closeAss() {
      Log.e("eventbus==closeAss", "1");
      // Broadcasts a "closeAss" MessageEvent for any subscriber that reacts to a successful
      // payment.
      EventBus.getDefault().post(new MessageEvent("closeAss"));
   }
   //跳转我的拼团
   private void jumpMineAssemble() {
      // Reads the id from the single map payTheOrder put in list and passes it as a string with
      // type "open", then finishes this activity.
      HashMap<String, String> map1 = (HashMap<String, String>) list.get(0);
      Intent intent = new Intent(this, MineAssembleActivity.class);
      intent.putExtra("id", String.valueOf(map1.get("id")));
      intent.putExtra("type", "open");
      startActivity(intent);
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
      finish();
   }
   //跳转我的众筹
   private void jumpMineFunding() {
      Intent intent = new Intent(this, MineFundingActivity.class);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
      finish();
   }
   //滚动tabs
   private void jumpOrderList(int index) {
      // Moves the segment to the given tab index.
      segment.changeTab(index);
   }



   //判断cell有没有操作选项
   private boolean cellHasOperate(int status, int saleType, int presaleStatus, int deliverType) {
      // Presale orders get buttons in presale status 1, 2 or 3. Other orders get buttons for
      // status 0, 5, 6, 8, 9 or 10, or for any status when the delivery type is 2. Example: status
      // 3 with delivery type 1 returns false, so no operations row is added.
      if (saleType == 3) {//预售
         return (presaleStatus == 1) || (presaleStatus == 2) || (presaleStatus == 3);
      }
      if ((status == 0) || (status == 5) || (status == 6) || (status == 8) || (status == 9) || (status == 10)) {
         return true;
      }
      return deliverType == 2;
   }

   //订单列表适配器
   class MyOrderAdapter extends RecyclerView.Adapter {
      /**
       * Context used for inflation, Glide and starting screens; rows come straight from the
       * activity's dataArray.
       */
      private Context context;
      private LayoutInflater inflater;

      public MyOrderAdapter(Context context) {
         this.context = context;
         inflater = LayoutInflater.from(context);
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         // View types come from getItemViewType, which returns the row map's "type"; each type has
         // its own layout and holder.
         if (viewType == OrderCellTypeShop) {
            View view = inflater.inflate(R.layout.order_cell_shop_view, parent, false);
            OrderCellShopHold cellShopHold = new OrderCellShopHold(view);
            return cellShopHold;
         } else if (viewType == OrderCellTypeProuct) {
            View view = inflater.inflate(R.layout.order_cell_product_view, parent, false);
            OrderCellProductHold cellProductHold = new OrderCellProductHold(view);
            return cellProductHold;
         } else if (viewType == OrderCellTypeTotal) {
            View view = inflater.inflate(R.layout.order_cell_total_view, parent, false);
            OrderCellTotalHold cellTotalHold = new OrderCellTotalHold(view);
            return cellTotalHold;
         } else if (viewType == OrderCellTypeOprate) {
            View view = inflater.inflate(R.layout.order_cell_operate_view, parent, false);
            OrderCellOperateHold cellOperateHold = new OrderCellOperateHold(view);
            return cellOperateHold;
         }
         return null;
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         // Each cast matches the value orderResponse stored for that type: a shop or product
         // object, the total string, or the operate object.
         Map map = dataArray.get(position);
         int type = (int) map.get("type");
         if (type == OrderCellTypeShop) {
            OrderCellShop shop = (OrderCellShop) map.get("value");
            ((OrderCellShopHold) holder).showShop(shop);
         } else if (type == OrderCellTypeProuct) {
            OrderCellProduct cellProduct = (OrderCellProduct) map.get("value");
            ((OrderCellProductHold) holder).showProduct(cellProduct);
         } else if (type == OrderCellTypeTotal) {
            String cellTotal = (String) map.get("value");
            ((OrderCellTotalHold) holder).textView.setText(cellTotal);
         } else if (type == OrderCellTypeOprate) {
            OrderCellOperate cellOperate = (OrderCellOperate) map.get("value");
            ((OrderCellOperateHold) holder).showOperate(cellOperate);
         }
      }

      @Override
      public int getItemCount() {
         return dataArray.size();
      }

      @Override
      public int getItemViewType(int position) {
         Map shopMap = dataArray.get(position);
         return (int) shopMap.get("type");
      }

      //订单列表vholder
      class OrderCellShopHold extends RecyclerView.ViewHolder {
         /**
          * Shows the store name and the order's display text for the header row.
          */
         TextView nameView;
         TextView statusView;

         public OrderCellShopHold(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.order_cell_shop_name);
            statusView = (TextView)itemView.findViewById(R.id.order_cell_shop_status);
         }

         public void showShop(OrderCellShop shop) {
            nameView.setText(shop.getName());
            statusView.setText(shop.getStatusStr());
         }
      }

      /**
       * Product row; tapping the row opens the order detail, and tapping the review label opens
       * the appraise screen for this product.
       */
      class OrderCellProductHold extends RecyclerView.ViewHolder {
         ImageView imageView;
         TextView nameView;
         TextView describeView;
         TextView priceView;
         TextView judgeView;
         private int padding;
         private OrderCellProduct productInfo;


         public OrderCellProductHold(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.order_cell_product_image);
            nameView = (TextView)itemView.findViewById(R.id.order_cell_product_name);
            describeView = (TextView)itemView.findViewById(R.id.order_cell_product_describe);
            priceView = (TextView)itemView.findViewById(R.id.order_cell_product_price);
            judgeView = (TextView)itemView.findViewById(R.id.order_cell_product_judge);
            judgeView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  judgeProduct();
               }
            });

            // Ten dp in pixels; six times it is the size passed to qnUrl for the thumbnail.
            padding = MallUtil.dp2px(context, 10.0F);
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  jumpDetail();
               }
            });
         }

         private void showProduct(OrderCellProduct product) {
            String cover = product.getImgUrl();
            cover = MallUtil.qnUrl(cover, padding * 6, padding * 6);
            GlideApp.with(context).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

            nameView.setText(product.getName());
            // Colour and spec are always joined with a comma, even when one of them is empty.
            String describe = product.getColorName() + "," + product.getSpecName();
            describeView.setText(describe);
            priceView.setText(product.getPrice());
            if (product.isShowJudge()) {
               judgeView.setVisibility(View.VISIBLE);
            } else {
               judgeView.setVisibility(View.GONE);
            }
            // Kept so the click listeners set in the constructor act on the product now bound,
            // since holders are reused across rows.
            this.productInfo = product;
         }

         private void judgeProduct() {
            ProductNewAppraiseActivity.startAppraise(context, productInfo);
         }

         private void jumpDetail() {
            jumpOrderDetail(productInfo.getOrderId());
         }
      }

      class OrderCellTotalHold extends RecyclerView.ViewHolder {
         TextView textView;

         public OrderCellTotalHold(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.order_cell_total_describe);
         }
      }

      class OrderCellOperateHold extends RecyclerView.ViewHolder {
         TextView leftView;
         TextView rightView;
         OrderCellOperate operate;

         /**
          * Both buttons read their action from the view tag set in showOperate and their order
          * number from the currently bound operate, so a tap before binding has no order to use.
          */
         public OrderCellOperateHold(View itemView) {
            super(itemView);
            leftView = (TextView)itemView.findViewById(R.id.order_cell_operate_left);
            leftView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  int tag = (int) v.getTag();
                  operateAction(tag, operate.getOrderNo());
               }
            });

            rightView = (TextView)itemView.findViewById(R.id.order_cell_operate_right);
            rightView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  int tag = (int) v.getTag();
                  operateAction(tag, operate.getOrderNo());
               }
            });
         }

         public void showOperate(OrderCellOperate operate) {
            // Buttons are restyled on each bind because reused holders keep the previous row's
            // text, colours and tags.
            this.operate = operate;
            if (operate.getSaleType() == 3) {//预售
               if (operate.getPresaleStatus() == 1) {//待付定金
                  leftView.setVisibility(View.VISIBLE);
                  leftView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                  leftView.setTextColor(getResources().getColor(R.color.textNormal));
                  leftView.setText(getResources().getString(R.string.order_cancel));
                  leftView.setTag(1);

                  rightView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                  rightView.setTextColor(Color.WHITE);
                  rightView.setText(getResources().getString(R.string.presale_advance));
                  rightView.setTag(20);
               } else {
                  leftView.setVisibility(View.GONE);
                  rightView.setText(getResources().getString(R.string.pay_order_tail));
                  if (operate.getPresaleStatus() == 3) {
                     rightView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                     rightView.setTextColor(getResources().getColor(R.color.banner_red));
                     rightView.setTag(21);
                  } else {
                     rightView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                     rightView.setTextColor(getResources().getColor(R.color.colorLightGray));
                     rightView.setTag(21);
                  }
               }
            } else {//普通订单
               if (operate.getStatus() == 0) {//待付款
                  leftView.setVisibility(View.VISIBLE);
                  leftView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                  leftView.setTextColor(getResources().getColor(R.color.textNormal));
                  leftView.setText(getResources().getString(R.string.order_cancel));
                  leftView.setTag(1);

                  rightView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                  rightView.setTextColor(Color.WHITE);
                  rightView.setText(getResources().getString(R.string.pay_the_order));
                  rightView.setTag(3);
               } else if (operate.getStatus() == 5) {//待收货
                  leftView.setVisibility(View.VISIBLE);
                  leftView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                  leftView.setTextColor(getResources().getColor(R.color.textNormal));
                  leftView.setText(getResources().getString(R.string.order_show_express));
                  leftView.setTag(7);

                  rightView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                  rightView.setTextColor(Color.WHITE);
                  rightView.setText(getResources().getString(R.string.order_confirm_receive));
                  rightView.setTag(6);
               } else if (operate.getStatus() > 5) {//完成情况
                  leftView.setVisibility(View.GONE);
                  rightView.setText(getResources().getString(R.string.order_delete));
                  rightView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                  rightView.setTextColor(getResources().getColor(R.color.textNormal));
                  rightView.setTag(0);
               }

               //配送方式为2时展示二维码
               if (operate.getStatus() > 0 && operate.getStatus() < 6 && operate.getDeliverType() == 2) {
                  leftView.setVisibility(View.GONE);
                  rightView.setText(getResources().getString(R.string.qr_code));

                  rightView.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
                  rightView.setTextColor(getResources().getColor(R.color.textNormal));
                  rightView.setTag(9);
               }
            }
         }
      }
   }

}
