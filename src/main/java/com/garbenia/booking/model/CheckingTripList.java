/*
 * Wraps one list of TripPsg entries, stored and returned by reference; a fresh instance holds null
 * rather than an empty list.
 */
package com.garbenia.booking.model;

import java.util.List;

public class CheckingTripList {
    private List<TripPsg> psgs;

    public List<TripPsg> getPsgs() {
        return psgs;
    }

    public void setPsgs(List<TripPsg> psgs) {
        this.psgs = psgs;
    }

    @Override
    public String toString() {
        return "CheckingTripList{" +
                "psgs=" + psgs +
                '}';
    }

}
