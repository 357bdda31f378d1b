/*
 * Callbacks the video presenter calls on its view: render fetched notes, show loading or toast
 * feedback, redraw one item, and report a finished page load.
 */
package com.priretec.goods.module.photoChoose.videoplay;

import com.priretec.goods.main.NoteConcernBean;

import java.util.List;

public interface IVideoPlay {
    void rendData(List<NoteConcernBean> noteConcernBeans);
    void showLoading();
    void hideLoading();
    void showToast(String msg);
    void onUpdateUi(int position);
    void finishLoadOrRefresh(int page);
}
