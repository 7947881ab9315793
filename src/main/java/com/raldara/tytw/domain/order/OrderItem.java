/*
 * Serializable order line that pairs an EventInfo activity with its trade price, both kept as
 * plain fields behind getters and setters.
 */
package com.raldara.tytw.domain.order;

import com.raldara.tytw.domain.other.EventInfo;

import java.io.Serializable;

/**
 * 订单项
 */
public class OrderItem implements Serializable {

    private EventInfo activity;
    private double tradePrice;

    public EventInfo getActivity() {
        return activity;
    }

    public void setActivity(EventInfo activity) {
        this.activity = activity;
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(double tradePrice) {
        this.tradePrice = tradePrice;
    }
}
