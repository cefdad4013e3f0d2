/*
 * Groups an error code and description with a list of SabfltBean records; all three start as null
 * and are stored and returned by reference, with no checks.
 */
package com.garbenia.booking.model;

import java.util.List;

public class FlightInfoBean {


    private String errorcode;
    private String errordesc;
    private List<SabfltBean> sabflt;

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public List<SabfltBean> getSabflt() {
        return sabflt;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrordesc(String errordesc) {
        this.errordesc = errordesc;
    }

    public void setSabflt(List<SabfltBean> sabflt) {
        this.sabflt = sabflt;
    }

}
