/*
 * Pairs a list of FlightsBean with an order id string. It is built empty and filled by setters, or
 * in one step by the two-argument constructor.
 */
package com.garbenia.booking.model;

import java.util.List;

public class QueryChgFlight {

    private List<FlightsBean> flights;
    private String orderid;

    public QueryChgFlight() {}

    public List<FlightsBean> getFlights() {
        return flights;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setFlights(List<FlightsBean> flights) {
        this.flights = flights;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @Override
    public String toString() {
        return "QueryChgFlight{" +
                "flights=" + flights +
                ", orderid='" + orderid + '\'' +
                '}';
    }

    /**
     * Keeps the given list reference, not a copy, so edits the caller makes to that list remain
     * visible.
     */
    public QueryChgFlight(List<FlightsBean> flights, String orderid) {

        this.flights = flights;
        this.orderid = orderid;
    }
}
