/*
 * Pairs a list of PassengerExpressInfo entries with one extra String value, and the only
 * constructor sets both together.
 */
package com.garbenia.booking.model;

import java.util.List;

public class PassengerList {


    private List<PassengerExpressInfo> psgs;
    private   String getmipsg_run_time;

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through getPsgs.
     */
    public PassengerList (List<PassengerExpressInfo> psgs,String getmipsg_run_time){
        this.psgs = psgs;
        this.getmipsg_run_time = getmipsg_run_time;
    }
    
    public String getGetmipsg_run_time() {
        return getmipsg_run_time;
    }

    public List<PassengerExpressInfo> getPsgs() {
        return psgs;
    }

    public void setGetmipsg_run_time(String getmipsg_run_time) {
        this.getmipsg_run_time = getmipsg_run_time;
    }

    public void setPsgs(List<PassengerExpressInfo> psgs) {
        this.psgs = psgs;
    }

    /**
     * Prints the list through its own toString, so each element appears in PassengerExpressInfo's
     * brace format.
     */
    @Override
    public String toString() {
        return "PassengerList{" +
                "psgs=" + psgs +
                ", getmipsg_run_time='" + getmipsg_run_time + '\'' +
                '}';
    }
}
