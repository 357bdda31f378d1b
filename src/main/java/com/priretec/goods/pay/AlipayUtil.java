/*
 * Runs an Alipay payment for an order string on a background thread, then turns the result map
 * into a success or failure callback on the thread that built this object. toAlipay starts a
 * worker thread, and the worker posts the result to mHandler. The handler reads the resultStatus
 * entry and calls the registered OnAliPayListener. If no listener is set by the time the result
 * arrives, the outcome is dropped.
 */
package com.priretec.goods.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayUtil {

    private static final int SDK_PAY_FLAG = 1;
    private Activity context;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = payResult.get("resultStatus");
                    String resultInfo = "";
                    boolean success = false;
                    //9000代表成功
                    switch (resultStatus) {
                        case "9000":
                            resultInfo = "支付成功";
                            success = true;
                            break;
                        case "6004":
                            resultInfo = "正在处理中";
                            break;
                        case "8000":
                            resultInfo = "正在处理中";
                            break;
                        case "6001":
                            resultInfo = "已取消支付";
                            break;
                        case "6002":
                            resultInfo = "网络连接出错";
                            break;
                        case "4000":
                            resultInfo = "订单支付失败";
                            break;
                        case "5000":
                            resultInfo = "重复请求";
                            break;
                        default:
                            resultInfo = "支付失败";
                            break;
                    }
                    if (success) {
                        if (listener != null) {
                            listener.aliPaySunccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.aliPayFailed(resultInfo);
                        }
                    }

                    break;
                }
            }
        }
    };

    private OnAliPayListener listener;

    public void toAlipay(Activity context, final String orderInfo) {
        this.context = context;

        // payV2 runs on a new thread instead of the caller's thread. Its result map is posted to
        // mHandler, which handles it on the handler's thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                //构造PayTask对象
                PayTask alipay = new PayTask(context);
                //调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // SDK_PAY_FLAG tags the message so handleMessage sends it to the result branch; a
                // message with any other what value is ignored.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    public interface OnAliPayListener {

        void aliPaySunccess();

        void aliPayFailed(String resultInfo);
    }

    public void setOnAliPayListener(OnAliPayListener listener) {
        this.listener = listener;
    }
}
