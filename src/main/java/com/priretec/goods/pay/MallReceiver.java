/*
 * Receives a broadcast and passes its "result" string extra to one registered listener. A
 * broadcast that arrives before a listener is set is dropped.
 */
package com.priretec.goods.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 支付 结果回调
 */
public class MallReceiver extends BroadcastReceiver{

    private OnReceiverListener listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        String payResult = intent.getStringExtra("result");
        if(listener != null)listener.onRecive(payResult);
    }

    public interface OnReceiverListener{
        void onRecive(String result);
    }

    public void setOnReceiverListener(OnReceiverListener listener){
        this.listener = listener;
    }
}
