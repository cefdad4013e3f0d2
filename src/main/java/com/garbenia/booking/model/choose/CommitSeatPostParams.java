/*
 * Pairs an orderid with a list of SeatParams. Both start null and are set only through setters,
 * and the list is stored and returned by reference.
 */
package com.garbenia.booking.model.choose;

import java.util.List;

public class CommitSeatPostParams {
    private String orderid;

    private List<SeatParams> seat;

    public String getOrderid() {
        return orderid;
    }

    public List<SeatParams> getSeat() {
        return seat;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setSeat(List<SeatParams> seat) {
        this.seat = seat;
    }
}
