/*
 * Callbacks a presenter uses to drive its screen: fill the address list, show or hide loading, and
 * show a short message.
 */
package com.priretec.goods.Utils.getAddressByLocation;

import android.content.Context;

import com.priretec.goods.module.photoChoose.bean.TagLocationBean;

import java.util.List;

public interface IGetAddressByLocationView {
    public void rendAddressData(List<TagLocationBean> list);
    public void showLoading(Context context);
    public void hideLoading(Context context);
    public void showToast(String msg);
}
