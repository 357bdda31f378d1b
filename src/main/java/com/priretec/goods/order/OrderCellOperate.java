package com.priretec.goods.order;

/**
 * The action row of an order in the order list: what it shows depends on the display status, sale
 * type (3 presale), presale status and delivery type (2 self pickup).
 */
public class OrderCellOperate {
    private int orderId;
    private int status;
    private int deliverType;
    private int presaleStatus;
    private int saleType;
    private String orderNo;

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public int getPresaleStatus() {
        return presaleStatus;
    }

    public void setPresaleStatus(int presaleStatus) {
        this.presaleStatus = presaleStatus;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
