/*
 * Pairs an order id with a list of FoodServices. The list reference is stored and returned as is,
 * so it is null until set and shared with whoever passed it in.
 */
package com.garbenia.booking.model;

import java.util.List;

public class FoodOrderServiceInfo {
    private String orderid;

    private List<FoodServices> services;

    public String getOrderid() {
        return orderid;
    }

    public List<FoodServices> getServices() {
        return services;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setServices(List<FoodServices> services) {
        this.services = services;
    }
}
