/*
 * Binds rows of an order list holding either OrderInfo or RefundOrderInfo entries. The public
 * isNormal flag picks the type, and callers must set it to match the list before it is displayed.
 * getView reuses each row through an OrderCellHold tag, fills shop, time and a summary line, and
 * hands the status buttons to OrderStatusView. Normal orders get one inflated product row per
 * OrderDetailInfo, each with an optional review button; refunds fill the refund block instead.
 * Taps on status buttons and on the store area go to the single OnOrderAdatperListener, which may
 * be null.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.comment.ProductNewAppraiseActivity;

import java.util.ArrayList;

import order.RefundOrderInfo;

/**
 * 商品订单列表
 */

public class OrderListAdapter extends BaseAdapter {
    /**
     * Raw list from the caller. Its element type must match isNormal, or the casts in getItem,
     * getView and storeClick fail.
     */
    private ArrayList dataArray;
    private Context context;

    private OnOrderAdatperListener listener;
    /**
     * true means the elements are OrderInfo, false means RefundOrderInfo; the default is false.
     */
    public boolean isNormal;
    /**
     * Defaults to false, which hides every per-product review button.
     */
    private boolean showCommentBtn;
    public OrderListAdapter(Context context,ArrayList dataArray) {
        this.context = context;

        this.dataArray = dataArray;
    }

    @Override
    public int getCount() {
        return dataArray.size();
    }

    @Override
    public Object getItem(int i) {
        if(isNormal) {
            return (OrderInfo) dataArray.get(i);
        } else{
            return(RefundOrderInfo)dataArray.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View returnView;
        OrderCellHold cellHold;
        // New rows look up their views once and store them in the tag; recycled rows read them
        // back from the tag.
        if (view == null) {
            returnView = View.inflate(context, R.layout.order_cell_layout, null);
            cellHold = new OrderCellHold();
            cellHold.imgView = (ImageView) returnView.findViewById(R.id.order_cell_image);
            cellHold.shopName = (TextView) returnView.findViewById(R.id.order_cell_store_name);
            cellHold.orderTime = (TextView) returnView.findViewById(R.id.order_cell_time);
            cellHold.orderCode = (TextView) returnView.findViewById(R.id.order_cell_code);
            cellHold.orderFee = (TextView) returnView.findViewById(R.id.order_cell_fee);
            cellHold.orderStatus = (TextView) returnView.findViewById(R.id.order_cell_status);
            cellHold.statusView = (OrderStatusView)returnView.findViewById(R.id.order_status_view);
            cellHold.storeLayout = (LinearLayout) returnView.findViewById(R.id.order_cell_store);
            cellHold.totalView = (TextView) returnView.findViewById(R.id.order_cell_total);
            cellHold.llProduct = (LinearLayout)returnView.findViewById(R.id.ll_product);
            cellHold.llRefund = (LinearLayout)returnView.findViewById(R.id.ll_refund);
            returnView.setTag(cellHold);
        } else {
            returnView = view;
            cellHold =(OrderCellHold)returnView.getTag();
        }
        // The listener is replaced on every bind so a recycled row forwards to this adapter; the
        // row position arrives through the position passed to the load methods below.
        cellHold.statusView.setOnOrderStatusListenter(new OrderStatusView.OnOrderStatusListener() {
            @Override
            public void orderViewActionWithType(int type, int position) {
                bottomButtonClick(type,position);
            }
        });
        int count;
        String total;
        if (isNormal) {
            final OrderInfo info = (OrderInfo) dataArray.get(i);
            cellHold.llRefund.setVisibility(View.GONE);
            cellHold.llProduct.setVisibility(View.VISIBLE);
            // 复用的视图需先清除上一条订单的商品
            cellHold.llProduct.removeAllViews();
            cellHold.shopName.setText(info.getStoreName() + " >");
            cellHold.orderTime.setText(info.getOrderTime());
            String imgStr = MallUtil.qnUrl(info.getCover(), 100, 100);

            cellHold.statusView.setData(info);
            // SALE_TYPE 3 selects presale display. With presale status above 2, the line shows
            // totalPrice minus the presale bonus, so 100 and a bonus of 20 give 80 after the
            // balance label. Otherwise it shows the presale tail amount after the deposit label.
            if(info.getSaleType()== 3){
                cellHold.statusView.loadPresaleStatus(info.getOrderPresaleStatus(),i);
                if(info.getOrderPresaleStatus()>2) {
                    double realyAmount=info.getTotalPrice()-info.getPresaleInfo().getPresaleBonus();
                    total="尾款¥" + MallUtil.doubleToString(realyAmount);
                }else {
                    total="定金¥" + MallUtil.doubleToString(info.getPresaleInfo().getTailAmount());
                }

            } else{
                cellHold.statusView.setJudgeStatus(info.getJudgeStatus());
                cellHold.statusView.loadOrderStatusBtn(info.getStatus(),i);
                total = "总金额¥" + MallUtil.doubleToString(info.getTotalPrice());
            }
            count = info.getQty();

                // Each bind inflates a fresh product row for every detail item; product rows are
                // not reused inside the container.
                for (int j=0;j<info.getDetialList().size();j++){
                    OrderDetailInfo orderDetailInfo =info.getDetialList().get(j);
                    View productView=LayoutInflater.from(context).inflate(R.layout.item_commen_product,null);
                    ImageView iv_product =(ImageView)productView.findViewById(R.id.iv_product);
                    TextView tv_name =(TextView) productView.findViewById(R.id.tv_name);
                    TextView tv_status =(TextView) productView.findViewById(R.id.tv_status);
                    TextView tv_price =(TextView) productView.findViewById(R.id.tv_price);
                    TextView tv_comment=(TextView)productView.findViewById(R.id.tv_comment);
                    GlideApp.with(context).load(orderDetailInfo.getCover()).override(MallUtil.dp2px(context,60),MallUtil.dp2px(context,60)).into(iv_product);
                    tv_name.setText(orderDetailInfo.getName());
                    tv_status.setText(orderDetailInfo.getColorName()+" "+orderDetailInfo.getSpecName());
                    // The double is concatenated as is, giving text such as 99.5 or 100.0, unlike
                    // the MallUtil formatting used for totals.
                    tv_price.setText(""+orderDetailInfo.getPrice());

                    // Visible only when the product has no parsed comment, meaning commentValue is
                    // null, and showCommentBtn is true.
                    tv_comment.setVisibility(orderDetailInfo.getCommentValue()==null&&showCommentBtn?View.VISIBLE:View.GONE);
                    tv_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the review screen with this row's product and the id of its
                            // parent order, both captured when the row is bound.
                            ProductNewAppraiseActivity.start(context,orderDetailInfo,info.getId());
                        }
                    });
                    cellHold.llProduct.addView(productView);
                }
        } else {
            //退款列表
            cellHold.llRefund.setVisibility(View.VISIBLE);
            cellHold.llProduct.setVisibility(View.GONE);
            RefundOrderInfo info = (RefundOrderInfo) dataArray.get(i);
            cellHold.shopName.setText(info.getStoreName() + " >");
            cellHold.orderTime.setText(info.getOrderTime());
            cellHold.orderCode.setText(info.getOrderNo());
            String fee = "¥" + MallUtil.doubleToString(info.getAmount());
            cellHold.orderFee.setText(fee);
            cellHold.orderStatus.setText(info.getStatusStr());

            String imgStr = MallUtil.qnUrl(info.getCover(), 100, 100);
            // Refund rows choose buttons from isRefund and status together. The code, fee and
            // status text views are filled only in this branch.
            cellHold.statusView.loadRefundStatus(info.getIsRefund(),info.getStatus(),i);
            count = info.getQty();
            total = "总金额¥" + MallUtil.doubleToString(info.getAmount());
            GlideApp.with(context).load(imgStr).override(cellHold.imgView.getWidth(),cellHold.imgView.getHeight()).into(cellHold.imgView);
        }
        // Prefixes the item count, so a qty of 3 and amount text X produce 共3件商品，X.
        total = "共" + count + "件商品，" + total;
        cellHold.totalView.setText(total);
        // The position is stored on the view and read back at click time, so a recycled row
        // reports its current position.
        cellHold.storeLayout.setTag(i);
        cellHold.storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (int) view.getTag();
                storeClick(index);
            }
        });
        return returnView;
    }

    /**
     * Returns at once when no listener is set. Only normal orders supply a store id; for refund
     * rows storeId stays empty, and an empty id, like an empty store id on an order, forwards
     * nothing.
     */
    private void storeClick(int index) {
        if(listener==null) {
            return;
        }
        String storeId = "";
        if (isNormal) {
            OrderInfo info = (OrderInfo) dataArray.get(index);
            storeId = info.getStoreId();
        } else {
            RefundOrderInfo info = (RefundOrderInfo) dataArray.get(index);

        }
        if (TextUtils.isEmpty(storeId)) {
            return;
        }
        listener.orderStoreAction(storeId);
    }
    /**
     * Passes the button type and row position from OrderStatusView straight to the listener when
     * one is set.
     */
    private void bottomButtonClick(int type,int position) {
        if(listener != null) {
            listener.orderCellAction(type, position);
        }
    }

    /**
     * orderCellAction receives a status-button type and a row position; orderStoreAction receives
     * only a non-empty store id.
     */
    public interface OnOrderAdatperListener {
        public void orderCellAction(int type,int position);
        public void orderStoreAction(String storeId);
    }

    public void setOnOrderAdapterListener(OnOrderAdatperListener listener) {
        this.listener = listener;
    }

    /**
     * Read during getView, so rows already on screen keep their old button state until they are
     * bound again.
     */
    public void setShowCommentBtn(Boolean showCommentBtn) {
        this.showCommentBtn = showCommentBtn;
    }

    /**
     * View holder kept in each row's tag; llProduct and llRefund switch visibility depending on
     * the list mode.
     */
    class OrderCellHold {
        public ImageView imgView;
        public TextView shopName;
        public TextView orderTime;
        public TextView orderCode;
        public TextView orderFee;
        public TextView orderStatus;
        public OrderStatusView statusView;
        public LinearLayout storeLayout;
        public TextView totalView;

        public LinearLayout llProduct;
        public LinearLayout llRefund;

    }
}
