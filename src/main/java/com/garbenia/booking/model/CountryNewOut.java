/*
 * Wraps a list of CountryNew entries under cnt, null until setCnt is called.
 */
package com.garbenia.booking.model;

import java.util.ArrayList;

public class CountryNewOut {
    private ArrayList<CountryNew> cnt;

    public ArrayList<CountryNew> getCnt() {
        return cnt;
    }

    public void setCnt(ArrayList<CountryNew> cnt) {
        this.cnt = cnt;
    }
}
