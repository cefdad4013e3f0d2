package com.garbenia.booking.model.choose;

/**
 * Body of the commit calls of the add-on flows: only the order id, sent as {"orderid":"..."}.
 */
public class OrderPostParams {
    private String orderid;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
