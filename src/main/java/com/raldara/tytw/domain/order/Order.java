/*
 * Serializable order record holding one OrderItem, a price and an int state, with plain accessors
 * and no checks.
 */
package com.raldara.tytw.domain.order;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {

    private OrderItem orderItem;
    /**
     * Kept as its own field, so it is not read from orderItem and can differ from it.
     */
    private double itemPrice;
    private int state;

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
