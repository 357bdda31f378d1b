package com.priretec.goods.module.comment;

import android.content.Context;

/**
 * What PraiseResultPresenter asks of its screen: show the fetched share QR code url, the loading
 * dialog and error texts.
 */
public interface IPraiseResultView {
    void rendData(String url);

    void showLoading(Context context);

    void hideLoading(Context context);

    void showToast(String msg);
}
