/*
 * Draws the action buttons for one order, in either a list row or a detail page, by showing,
 * styling and wiring up to four buttons (btn0 to btn3), a code button and a service panel, all
 * inflated from one layout. Each load method picks buttons from an integer status and binds their
 * clicks to orderActionWithType. That method forwards one of the action constants and a row index
 * to the registered OnOrderStatusListener. The load methods read shared fields that callers set
 * beforehand: orderInfo through setData, judgeStatus and refundStatus through their setters, and
 * indexRow, which the load methods store themselves. Those setters must run before the matching
 * load call, because load methods check orderInfo and judgeStatus at bind time.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

/**
 * A single instance can be bound many times, for example when a list row is reused. That is why
 * each load method first hides the buttons it may not use, since the view otherwise keeps whatever
 * the previous bind set.
 */
public class OrderStatusView extends RelativeLayout {

    /**
     * These numbers are the actionType values handed to OnOrderStatusListener, so the listener
     * must switch on the same values. Values such as 2, 5, 9 and 10 are not defined here.
     */
    public static final int OrderActionDelete = 0;
    public static final int OrderActionDetail = 1;
    public static final int OrderActionPay = 3;
    public static final int OrderActionUnpay = 4;
    public static final int OrderActionCollection = 6;
    public static final int OrderActionExpress = 7;
    public static final int OrderActionAppraise = 8;
    public static final int OrderActionapplyRefund = 11;
    public static final int OrderActionCancelRefund = 12;
    public static final int OrderActionServer = 100;
    public static final int OrderActionPrepay = 20;
    public static final int OrderActionTailPay = 21;

    /**
     * Stays null until setOnOrderStatusListenter is called. Clicks made before then reach
     * orderActionWithType and are dropped.
     */
    private OnOrderStatusListener listener;
    /**
     * Click handlers read this field when the button is pressed, not when it is bound, so the
     * index reported is whatever the most recent load call stored. loadOrderDetailStatus never
     * sets it, so its buttons report the value an earlier call left, or 0 if there was none.
     */
    private int indexRow;

    /**
     * Defaults to -1, which loadDetailRefundStatus treats as the state in which a refund can be
     * offered.
     */
    private int refundStatus = -1;
    /**
     * Null until setData is called. The delivery-type checks and the code dialog both test for
     * null before reading it.
     */
    private OrderInfo orderInfo;
    /**
     * Defaults to -1, which every comparison below treats as less than 3.
     */
    private int judgeStatus = -1;

    public OrderStatusView(Context context) {
        super(context);
        initView(context);
    }

    public OrderStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this with attachToRoot true makes the layout's views children of this view, so
        // the findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.order_status_view, this, true);
    }

    /**
     * Binds a presale order in a list. Statuses 1 to 3 show their own buttons. Statuses -1 and 4
     * get only the detail button, and any other status hides btn0 to btn3.
     */
    public void loadPresaleStatus(int orderStatus,int position){
        // Stored before any handler is bound, because the handlers read indexRow at click time.
        indexRow = position;

        // 下面客服窗口隐藏
        LinearLayout ll = (LinearLayout)findViewById(R.id.order_status_server);
        // List rows hide the service panel. loadDetailPresaleStatus makes it visible again after
        // calling this method.
        ll.setVisibility(View.GONE);

        Button btn0 = (Button) findViewById(R.id.order_status_btn0);
        Button btn1 = (Button) findViewById(R.id.order_status_btn1);
        Button btn2 = (Button) findViewById(R.id.order_status_btn2);
        Button btn3 = (Button) findViewById(R.id.order_status_btn3);

        // Only btn1 to btn3 are reset here. Every path below sets btn0 itself, either in a case,
        // in the trailing detail block, or by hiding it in default.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);

        // -1 and 4 fall through to the detail button below
        if(orderStatus != -1) {
            switch (orderStatus) {
                // Each handled case returns so that the detail block at the end does not overwrite
                // btn0. For example, status 1 ends with btn0 as prepay (action 20) and btn1 as
                // cancel (action 4).
                case 1: {
                    btn0.setVisibility(VISIBLE);
                    btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                    btn0.setTextColor(Color.WHITE);
                    btn0.setText("支付定金");
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionPrepay, indexRow);
                        }
                    });

                    btn1.setVisibility(VISIBLE);
                    btn1.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                    btn1.setTextColor(Color.parseColor("#999999"));
                    btn1.setText("取消订单");
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionUnpay, indexRow);
                        }
                    });
                }return;
                // Statuses 2 and 3 bind the same tail-pay action (21). They differ only in the
                // gray or red style.
                case 2: {
                    Log.e("order--1","2");
                    btn0.setVisibility(VISIBLE);
                    btn0.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
                    btn0.setTextColor(Color.GRAY);
                    btn0.setText("支付尾款");
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionTailPay, indexRow);
                        }
                    });
                }return;
                case 3: {
                    Log.e("order--1","3");
                    btn0.setVisibility(VISIBLE);
                    btn0.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                    btn0.setTextColor(Color.WHITE);
                    btn0.setText("支付尾款");
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionTailPay, indexRow);
                        }
                    });
                }return;
                case 4:
                    break;
                // Any status other than -1 and 1 to 4 hides btn0 and returns here.
                default:
                    btn0.setVisibility(View.GONE);
                    return;
            }
        }
        // Reached only for status -1 or 4. Either one ends with btn0 as the detail button (action
        // 1).
        btn0.setVisibility(VISIBLE);
        btn0.setBackground(getResources().getDrawable(R.drawable.corner_gray));
        btn0.setTextColor(Color.parseColor("#999999"));
        btn0.setText("详细信息");
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionWithType(OrderActionDetail, indexRow);
            }
        });
    }
    // order detail page 预售商品的状态
    public void loadDetailPresaleStatus(int orderStatus){
        // The detail page shows a single order, so its index is fixed at 0.
        loadPresaleStatus(orderStatus,0);

        LinearLayout ll = (LinearLayout)findViewById(R.id.order_status_server);
        // Must run after loadPresaleStatus, because that call hides the panel.
        ll.setVisibility(View.VISIBLE);
    }
    /**
     * Binds a refund row. The detail button is always shown. Cancel refund is offered only when
     * status is 0.
     */
    public void loadRefundStatus(int isRefund,int status, int indexRow) {

        // The parameter shadows the field, so this. is needed to store the index for the click
        // handlers.
        this.indexRow = indexRow;

        // 下面客服窗口隐藏
        LinearLayout ll = (LinearLayout)findViewById(R.id.order_status_server);
        ll.setVisibility(View.GONE);

        Button btn0 = (Button) findViewById(R.id.order_status_btn0);
        Button btn1 = (Button) findViewById(R.id.order_status_btn1);
        Button btn2 = (Button) findViewById(R.id.order_status_btn2);
        Button btn3 = (Button) findViewById(R.id.order_status_btn3);

        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);


        // Only the text and the listener of btn1 are set. Its background and text color stay as
        // the layout or an earlier bind left them.
        if(status == 0){
            btn1.setVisibility(View.VISIBLE);
            btn1.setText("取消退款");
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionWithType(OrderActionCancelRefund, indexRow);
                }
            });
        }

        //OrderActionDetail
        btn0.setVisibility(VISIBLE);
        btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
        btn0.setTextColor(Color.WHITE);
        btn0.setText("详细信息");
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionWithType(OrderActionDetail, indexRow);
            }
        });
    }

    /**
     * Used on the detail page. Every button, including the second code button, is hidden first,
     * and then only the listed statuses show anything. The index parameter is not read, and the
     * handlers report indexRow.
     */
    public void loadOrderDetailStatus(int orderStatus, int index) {

        Button btn0 = (Button) findViewById(R.id.order_status_btn0);
        Button btn1 = (Button) findViewById(R.id.order_status_btn1);
        Button btn2 = (Button) findViewById(R.id.order_status_btn2);
        Button btn3 = (Button) findViewById(R.id.order_status_btn3);
        // The detail page uses order_status_code2, while list rows use order_status_code.
        Button btnCode = (Button) findViewById(R.id.order_status_code2);

        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btnCode.setVisibility(View.GONE);

        LinearLayout ll = (LinearLayout)findViewById(R.id.order_status_server);
        // Only the click is wired here, and the panel's visibility is left unchanged. A service
        // click always reports index 0.
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionWithType(OrderActionServer, 0);
            }
        });

        // Statuses 7, 8, 9 and any unlisted value leave everything hidden by the reset above.
        // Statuses 1 to 4 show only the code button, and only when the delivery type is 2.
        switch (orderStatus) {
            case 0: // 未支付
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.WHITE);
                btn0.setText("支付");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionPay, indexRow);
                    }
                });

                btn1.setVisibility(VISIBLE);
                btn1.setText("取消订单");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionUnpay, indexRow);
                    }
                });

                break;
            case 7:
                break;
            case 8:
            case 9:
                break;
            case 1:
            case 2:
            case 3:
            case 4: {
                // The delivery type is read at bind time, so setData must be called before this
                // method.
                if (orderInfo != null && orderInfo.getDELIVERY_TYPE() == 2) {
                    showQrCode(btnCode);
                }
            }
            break;
            case 5:
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.parseColor("#ffffff"));

                btn0.setText("确认收货");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionCollection, indexRow);
                    }
                });
                btn1.setVisibility(VISIBLE);
                btn1.setText("查看物流");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionExpress, indexRow);
                    }
                });
                break;

            case 6: //已签收
                if(judgeStatus < 3) {
                    btn0.setVisibility(GONE);
                    btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                    btn0.setTextColor(Color.WHITE);

                    btn0.setText("评价");
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionAppraise, indexRow);
                        }
                    });
                }
                break;
            case 10:
                // When judgeStatus is 3 or more, btn0 stays hidden by the reset at the top.
                if(judgeStatus >= 3)
                    break;
                btn0.setVisibility(GONE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.WHITE);

                btn0.setText("评价");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionAppraise, indexRow);
                    }
                });
                break;
        }
    }

    /**
     * Binds a list row by status. 0 gives pay and cancel, 1 to 4 give detail and maybe the code, 5
     * gives confirm and track, and 8, 9 and 10 give delete. 7 hides btn0, and unlisted values
     * leave btn0 as the previous bind set it.
     */
    public void loadOrderStatusBtn(int orderStatus, int index) {
	
	// Stored first, because every handler bound below reads indexRow when it is clicked.
	indexRow = index;

        // 下面客服窗口隐藏
        LinearLayout ll = (LinearLayout)findViewById(R.id.order_status_server);
        ll.setVisibility(View.GONE);

        Button btn0 = (Button) findViewById(R.id.order_status_btn0);
        Button btn1 = (Button) findViewById(R.id.order_status_btn1);
        Button btn2 = (Button) findViewById(R.id.order_status_btn2);
        Button btn3 = (Button) findViewById(R.id.order_status_btn3);
        Button btnCode = (Button) findViewById(R.id.order_status_code);

        // btnCode is reset here so that a reused row does not keep a code button left by an
        // earlier order with delivery type 2.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btnCode.setVisibility(View.GONE);

        // Example: status 5 gives btn0 as confirm receipt (action 6) and btn1 as track shipment
        // (action 7). Status 0 gives pay (action 3) and cancel (action 4).
        switch (orderStatus) {
            case 0: // 未支付
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.WHITE);
                btn0.setText("支付");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionPay, indexRow);
                    }
                });

                btn1.setVisibility(VISIBLE);
                btn1.setText("取消订单");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionUnpay, indexRow);
                    }
                });

                break;
            case 7:
                btn0.setVisibility(View.GONE);
                break;
            case 8:
            case 9:
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                btn0.setTextColor(Color.parseColor("#999999"));

                btn0.setText("删除订单");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionDelete, indexRow);
                    }
                });
                break;
            case 1:
            case 2:
            case 3:
            case 4: {
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                btn0.setTextColor(Color.parseColor("#999999"));

                btn0.setText("详细信息");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionDetail, indexRow);
                    }
                });
                // The code button appears only when both conditions hold: status 1 to 4 and a
                // delivery type of 2 on the order given to setData.
                if (orderInfo != null && orderInfo.getDELIVERY_TYPE() == 2) {
                    showQrCode(btnCode);
                }
            }
            break;
            case 5:
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.parseColor("#ffffff"));

                btn0.setText("确认收货");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionCollection, indexRow);
                    }
                });
                btn1.setVisibility(VISIBLE);
                btn1.setText("查看物流");
                btn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionExpress, indexRow);
                    }
                });
                break;

            case 6: //已签收
                btn0.setVisibility(GONE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
                btn0.setTextColor(Color.WHITE);

                // Only a judgeStatus of exactly 3 binds delete (action 0). Any other value,
                // including the default -1, binds appraise (action 8).
                if (judgeStatus == 3) {
                    btn0.setText("删除订单");
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionDelete, indexRow);
                        }
                    });
                }else {
                    btn0.setText("评价");
                    btn0.setVisibility(GONE);
                    btn0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionAppraise, indexRow);
                        }
                    });
                }
                break;
            case 10:
                btn0.setVisibility(VISIBLE);
                btn0.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                btn0.setTextColor(Color.parseColor("#999999"));

                btn0.setText("删除订单");
                btn0.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActionWithType(OrderActionDelete, indexRow);
                    }
                });

                // This rebinds btn1, which was hidden at the top of the method. The delete binding
                // on btn0 applies whatever judgeStatus is.
                if (judgeStatus < 3) {
                    //have not evaluate
                    btn1.setVisibility(GONE);
                    btn1.setBackground(getResources().getDrawable(R.drawable.corner_red));
                    btn1.setTextColor(Color.WHITE);
                    btn1.setText("评价");
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderActionWithType(OrderActionAppraise, indexRow);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows the given code button and wires its click. The click checks orderInfo again and builds
     * the dialog from the order held at click time, which may differ from the order at bind time
     * if setData ran in between.
     */
    private void showQrCode(Button btnCode) {
        btnCode.setVisibility(View.VISIBLE);
        btnCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null) {
                    MallUtil.showCodeDialog(getContext(), orderInfo);
                }
            }
        });
    }

    /**
     * Read by status 6 and 10 in both loadOrderDetailStatus and loadOrderStatusBtn. The value
     * persists across binds, so a reused row must set it again before each load, or the previous
     * order's value carries over.
     */
    public void setJudgeStatus(int status) {
        judgeStatus = status;
    }

    /**
     * Read only by loadDetailRefundStatus. Call this before loading, as with setJudgeStatus.
     */
    public void setRefundStatus(int status) {
        refundStatus = status;
    }

    /**
     * Reads the status given to setRefundStatus, -1 if none was. -1 offers a refund, 0 offers
     * cancel, and any other value leaves btn0's text and click target unchanged.
     */
    public void loadDetailRefundStatus() {
        // btn0's visibility is not changed here, so it stays as an earlier bind left it.
        Button btn0 = (Button) findViewById(R.id.order_status_btn0);
        Button btn1 = (Button) findViewById(R.id.order_status_btn1);
        Button btn2 = (Button) findViewById(R.id.order_status_btn2);
        Button btn3 = (Button) findViewById(R.id.order_status_btn3);

        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);


        if (refundStatus == -1) {
            btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
            btn0.setTextColor(Color.parseColor("#ffffff"));

            btn0.setText("退款");
            btn0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionWithType(OrderActionapplyRefund, indexRow);
                }
            });
        } else if (refundStatus == 0) {
            btn0.setBackground(getResources().getDrawable(R.drawable.corner_red));
            btn0.setTextColor(Color.parseColor("#ffffff"));

            btn0.setText("取消退款");
            btn0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionWithType(OrderActionCancelRefund, indexRow);
                }
            });
        }
    }

    /**
     * Every button handler in this view goes through here. With no listener set, the call does
     * nothing.
     */
    private void orderActionWithType(int type, int index) {
        if (listener != null) {
            listener.orderViewActionWithType(type, index);
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns click delivery off.
     */
    public void setOnOrderStatusListenter(OnOrderStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reference, which is read both at bind time for the delivery type and at click
     * time for the code dialog.
     */
    public void setData(OrderInfo order) {
        orderInfo = order;
    }

    /**
     * actionType is one of the constants at the top of the class. index is indexRow as it stood at
     * click time, or 0 for the service panel.
     */
    public interface OnOrderStatusListener {
        void orderViewActionWithType(int actionType, int index);
    }
}
