/*
 * Event type with no fields; posting it is the whole signal.
 */
package com.priretec.goods.event;

/**
 * 购物车页面更新
 *
 */

public class RefreshShopBagEvent {

    public RefreshShopBagEvent() {
    }
}
