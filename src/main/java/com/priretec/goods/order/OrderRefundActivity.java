/*
 * Shows the user's refund and after-sale orders as a paged list with pull-to-refresh and
 * load-more. fetchOrderList sends the PostSaleFilter request for the current page, and
 * refundResponse turns each returned order into display rows in dataArray while keeping the order
 * itself in refundArr. Every order becomes one info row, and an order with status 0 also gets a
 * cancel row that points back into refundArr by index, so adapter positions and refundArr indices
 * differ. The cancel row asks for confirmation, posts RefundCancel or ReturnCancel, and on success
 * reloads the list from page zero.
 */
package com.priretec.goods.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.webview.ReturnActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import order.RefundOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRefundActivity extends AppCompatActivity {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderRefundAdapter adapter;
    private PlaceholdView holdView;
    /**
     * False until the first onResume, so the slide transition is played only on later resumes, not
     * when the screen first appears.
     */
    private boolean isAnim;
    /**
     * Display rows in list order; each map holds a "type" (1 for an info row, 2 for a cancel row)
     * and a "value" (the RefundOrderInfo, or an Integer index into refundArr). The adapter takes
     * its item count and view types directly from this list.
     */
    private ArrayList<Map> dataArray;
    /**
     * Orders in the order received. The shown code only appends to it, so an index stored in a
     * cancel row keeps pointing at the same order.
     */
    private ArrayList<RefundOrderInfo> refundArr;
    /**
     * Zero-based index of the next page to request; reset to 0 on refresh and advanced only after
     * a non-empty page arrives. A negative value stops load-more without sending a request.
     */
    private int page;
    /**
     * Sequence number of the latest list request. Responses from older requests are ignored.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_refund);

        Topbar topbar = (Topbar) findViewById(R.id.order_refund_top);
        topbar.setTitle("退款/售后");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {}
        });

        // Pull-down reloads from page zero; pull-up asks for the next page. onCreate itself
        // fetches nothing, because onResume runs right after it and does the first load.
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.order_refund_refresh_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchOrderList(true);
            }

            @Override
            public void loadMore() {
                fetchOrderList(false);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.order_refund_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(OrderRefundActivity.this, DividerItemDecoration.VERTICAL));
        dataArray = new ArrayList<>();
        refundArr = new ArrayList<>();
    }

    @Override
    protected void onResume() {

        // The first resume only flips the flag; every later one, such as coming back from the
        // detail screen, plays the slide-back animation.
        if (!isAnim) {isAnim = true;}
        else {overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);}
        super.onResume();
        // Reloads from page zero on every resume, so returning from another screen always shows
        // freshly fetched rows.
        fetchOrderList(true);
    }

    private void fetchOrderList(boolean isRefresh) {

        if (isRefresh) {
            page = 0;
            // Rows are cleared before the request so the refreshed page replaces the list instead
            // of being appended to it; the adapter check skips notifying while no adapter exists
            // yet.
            if (adapter != null && dataArray.size() > 0) {
                dataArray.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            if (page < 0) {
                refreshLayout.finishLoadMore();
                Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {

            // Each call claims a new sequence number, and the callbacks compare it with
            // requestSeq. Example: a refresh gets seq 4, then a load-more gets seq 5; if reply 4
            // arrives last it is dropped, so its rows never reach dataArray.
            final int seq = ++requestSeq;
            LoadingDialog.make(this).show();
            JSONObject obj = new JSONObject();
            // The body object stays empty; the page index is passed to the client as a separate
            // argument.
            HttpClient.getInstance(this).requestAsynWithPageIndex("PostSaleFilter", page, obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if (seq != requestSeq) return;
                    refundResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if (seq != requestSeq) return;
                    refundResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refundResponse(String result, String error) {

        // The dialog and both spinners are stopped before any check, so errors, failure codes and
        // empty pages all leave the screen idle.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            JSONObject json = new JSONObject(result);
            // A missing CODE defaults to 0; any code other than ResponseCodeUtils.CODE_SUCCESS
            // shows a generic failure toast and adds no rows.
            int code = json.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray data = json.optJSONArray("DATA");
            // An empty or missing DATA array returns here without advancing page or notifying the
            // adapter; after a refresh the rows were already cleared, so the list shows empty.
            if (data == null || data.length() == 0) {
                return;
            }

            // Example: orders A with status 0 and B with status 1 produce rows [A info, cancel row
            // holding A's index, B info]; B gets no cancel row because only status 0 offers one.
            for (int i=0;i<data.length();i++) {
                JSONObject order = data.optJSONObject(i);
                RefundOrderInfo orderInfo = new RefundOrderInfo(order);
                refundArr.add(orderInfo);

                Map maplist = new HashMap();
                maplist.put("type", 1);
                maplist.put("value", orderInfo);
                dataArray.add(maplist);

                if (orderInfo.getStatus() == 0) {
                    // operate row keeps the index of its order in refundArr
                    Map map = new HashMap();
                    map.put("type", 2);
                    map.put("value", refundArr.size() - 1);
                    dataArray.add(map);
                }
            }
            // Reached only after a page with at least one order, so an empty page makes the next
            // load-more ask for the same page again.
            page++;

            // The adapter is created on the first non-empty page; it reads dataArray and refundArr
            // straight from the activity, so later pages only need a notify.
            if (adapter == null) {
                adapter = new OrderRefundAdapter(this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders dataArray: each row's "type" value serves both as the RecyclerView view type and as
     * the switch in onBindViewHolder, so the holder created always matches the cast done when
     * binding.
     */
    class OrderRefundAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;

        public OrderRefundAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // View type 1 builds the order info cell and 2 the cancel bar, matching the type
            // values stored in refundResponse.
            if (viewType == 1) {
                View cellView = inflater.inflate(R.layout.order_refund_cell_view, parent, false);
                return new OrderRefundCellHolder(cellView);
            } else if (viewType == 2) {
                View cellView = inflater.inflate(R.layout.order_cell_operate_view, parent, false);
                return new OrderRefundOperateHolder(cellView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            Map maplist = dataArray.get(position);
            int type = (int) maplist.get("type");
            if (type == 1) {
                RefundOrderInfo orderInfo = (RefundOrderInfo) maplist.get("value");
                OrderRefundCellHolder cellHolder = (OrderRefundCellHolder) holder;
                cellHolder.showInfo(orderInfo);
            } else if (type == 2) {
                // For cancel rows the value is an index, so the order is looked up in refundArr to
                // learn whether it is a refund or a return.
                int rowIndex = (int) maplist.get("value");
                RefundOrderInfo orderInfo = refundArr.get(rowIndex);
                OrderRefundOperateHolder operateHolder = (OrderRefundOperateHolder) holder;
                operateHolder.showOperate(rowIndex, orderInfo.getIsRefund());
            }
        }

        @Override
        public int getItemCount() {
            return dataArray.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map map = dataArray.get(position);
            return (int) map.get("type");
        }

        class OrderRefundCellHolder extends RecyclerView.ViewHolder {

            /**
             * Detail id of the order last bound; the click listener, set once in the constructor,
             * reads it, so a recycled holder opens the order it currently shows.
             */
            private int detailId;

            TextView nameView, timeView, orderView, feeView, statusView;
            ImageView imageView;
            private int padding;

            public OrderRefundCellHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.order_refund_shop_name);
                timeView = (TextView) itemView.findViewById(R.id.order_refund_order_time);
                imageView = (ImageView) itemView.findViewById(R.id.order_refund_cell_image);
                orderView = (TextView) itemView.findViewById(R.id.order_refund_order_num);
                feeView = (TextView) itemView.findViewById(R.id.order_refund_order_fee);
                statusView = (TextView) itemView.findViewById(R.id.order_refund_order_status);
                // Ten dp in pixels; six times it is passed as both size arguments to
                // MallUtil.qnUrl for the cover image.
                padding = MallUtil.dp2px(context, 10);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpRefundDetail();
                    }
                });
            }

            public void showInfo(RefundOrderInfo orderInfo) {

                detailId = orderInfo.getOrderDetailId();
                nameView.setText(orderInfo.getStoreName());
                timeView.setText(orderInfo.getOrderTime());
                String cover = MallUtil.qnUrl(orderInfo.getCover(), padding*6, padding*6);
                GlideApp.with(context).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

                String orderNum = "订单编号：" + orderInfo.getOrderNo();
                SpannableString spanOrder = new SpannableString(orderNum);
                // Each label before the value is five characters long, so the span from index 5 to
                // the end colours only the value and leaves the label out of the span.
                spanOrder.setSpan(new ForegroundColorSpan((getResources().getColor(R.color.colorLightGray))), 5, orderNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                orderView.setText(spanOrder);

                String payFee = "订单金额：¥" + MallUtil.doubleToString(orderInfo.getAmount());
                SpannableString spanFee = new SpannableString(payFee);
                spanFee.setSpan(new ForegroundColorSpan((getResources().getColor(R.color.banner_red))), 5, payFee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                feeView.setText(spanFee);

                String status;
                // isRefund 1 labels the status as a refund; any other value labels it as a return
                // of goods.
                if (orderInfo.getIsRefund() == 1) {
                    status = "退款状态：" + orderInfo.getStatusStr();
                } else {
                    status = "退货状态：" + orderInfo.getStatusStr();
                }
                SpannableString spanStatus = new SpannableString(status);
                spanStatus.setSpan(new ForegroundColorSpan((getResources().getColor(R.color.banner_red))), 5, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                statusView.setText(spanStatus);
            }

            private void jumpRefundDetail() {

                Intent intent = new Intent(context, ReturnActivity.class);
                intent.putExtra("ORDER_DETAIL_ID", String.valueOf(detailId));
                // Request code 100 is passed; independently of any result, onResume reloads the
                // list once this activity comes back to the front.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }

        class OrderRefundOperateHolder extends RecyclerView.ViewHolder {

            TextView leftView, rightView;
            private int indexRow;
            private int isRefund;

            public OrderRefundOperateHolder(View itemView) {
                super(itemView);

                leftView = (TextView) itemView.findViewById(R.id.order_cell_operate_left);
                // Only the right-hand button is used on this bar; the left one stays hidden.
                leftView.setVisibility(View.GONE);

                rightView = (TextView) itemView.findViewById(R.id.order_cell_operate_right);
                rightView.setTextColor(getResources().getColor(R.color.banner_red));
                rightView.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRefund();
                    }
                });
            }

            /**
             * Stores the index and the kind so the click handler, wired once in the constructor,
             * acts on the row currently bound.
             */
            public void showOperate(int indexRow, int isRefund) {

                this.indexRow = indexRow;
                this.isRefund = isRefund;

                String operateStr = isRefund == 1 ? "取消退款" : "取消退货";
                rightView.setText(operateStr);
            }

            private void cancelRefund() {

                String name = this.isRefund == 1 ? "取消退款" : "取消退货";
                String message = "确定" + name + "吗？";

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelReply();
                    }
                });
                // The negative button has no listener, so it only dismisses the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
            }

            private void cancelReply() {

                // The endpoint comes from the stored order's own isRefund flag: 1 posts to
                // RefundCancel, anything else to ReturnCancel, with the order ID as the only body
                // field.
                RefundOrderInfo orderInfo = refundArr.get(indexRow);
                String apiPath = orderInfo.getIsRefund() == 1 ? "RefundCancel" : "ReturnCancel";

                try {

                    LoadingDialog.make(context).show();
                    JSONObject obj = new JSONObject();
                    obj.put("ID", orderInfo.getId());
                    HttpClient.getInstance(context).requestAsyn(apiPath, HttpClient.TYPE_POST_JOSN, obj, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            cancelResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            cancelResponse("", errorMsg);
                        }
                    });

                } catch (Exception e) {
                    // If building or sending the request throws, the dialog is closed here,
                    // because neither callback will run to close it.
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            private void cancelResponse(String result, String error) {

                LoadingDialog.cancel();
                // A non-empty error message means the request failed; it is shown as is and the
                // list is left untouched.
                if (error.length() > 0) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("CODE", 0);
                    if (code != ResponseCodeUtils.CODE_SUCCESS) {
                        Toast.makeText(context, "服务繁忙", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // After a successful cancel the whole list is reloaded from page zero, so each
                    // order's status and whether it still shows a cancel row come from the server.
                    fetchOrderList(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
