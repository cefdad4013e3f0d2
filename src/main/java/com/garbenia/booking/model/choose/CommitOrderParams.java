/*
 * Groups an orderid and a psgname with a list of CommitService entries. All three fields start
 * null and are filled only through the setters. The getter returns the stored list itself rather
 * than a copy.
 */
package com.garbenia.booking.model.choose;

import java.util.List;

public class CommitOrderParams {
    private String orderid;

    private String psgname;

    private List<CommitService> service;

    public String getOrderid() {
        return orderid;
    }

    public String getPsgname() {
        return psgname;
    }

    public List<CommitService> getService() {
        return service;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setService(List<CommitService> service) {
        this.service = service;
    }
}
