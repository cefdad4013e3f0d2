/*
 * Has the same orderid and seat fields as CommitSeatPostParams plus a third, a list of
 * CommitService entries. This lets one object carry seat choices and services for the same
 * orderid. Every field starts null until its setter runs.
 */
package com.garbenia.booking.model.choose;

import java.util.List;

public class CommitSeatPostParams2 {
    private String orderid;

    private List<SeatParams> seat;

    private List<CommitService> service;

    public String getOrderid() {
        return orderid;
    }

    public List<SeatParams> getSeat() {
        return seat;
    }

    public List<CommitService> getService() {
        return service;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setSeat(List<SeatParams> seat) {
        this.seat = seat;
    }

    public void setService(List<CommitService> service) {
        this.service = service;
    }
}
