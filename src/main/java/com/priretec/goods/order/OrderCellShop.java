package com.priretec.goods.order;

/**
 * The shop header row of an order in the order list.
 */
public class OrderCellShop {
    private String name;
    private int orderId;
    private String statusStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
