package com.priretec.goods.Utils.addnewaddress;

import android.content.Context;

public interface IAddNewAddressView {

    /**
     * 展示等待
     *
     * @param context
     */
    void showLoading(Context context);

    /**
     * 隐藏等待
     *
     * @param context
     */
    void hideLoading(Context context);

    /**
     * 提示toast
     *
     * @param message
     */
    void showToast(String message);

    /**
     * In this presenter, called only after the server answers with CODE 200.
     */
    void addAddressSuccess();
}
