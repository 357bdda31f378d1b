package com.priretec.goods.wxapi;

/**
 * The WeChat pay result, posted by WXPayEntryActivity: 0 paid, -1 error, -2 cancelled by the
 * user.
 */
public class WxPayResultEvent {
    private int code;

    public WxPayResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
