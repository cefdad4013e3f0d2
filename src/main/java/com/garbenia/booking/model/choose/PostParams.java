/*
 * Bundles an orderid with a list of ApendPsg entries. Both start null and are set only through the
 * setters, and the list is kept by reference.
 */
package com.garbenia.booking.model.choose;

import java.util.List;

public class PostParams {
    private String orderid;

    private List<ApendPsg> psg;

    public String getOrderid() {
        return orderid;
    }

    public List<ApendPsg> getPsg() {
        return psg;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPsg(List<ApendPsg> psg) {
        this.psg = psg;
    }
}
