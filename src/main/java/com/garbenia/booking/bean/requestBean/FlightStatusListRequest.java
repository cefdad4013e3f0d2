/*
 * Request holder for flight status lookups, built either by route or by flight number; both forms
 * set the session key and departure date.
 */
package com.garbenia.booking.bean.requestBean;

public class FlightStatusListRequest {
    private String sessionKey;
    private String flightNo;
    private String orgCode;
    private String dstCode;
    private String depDate;

    /**
     * Route form: flightNo is left null.
     */
    public FlightStatusListRequest(String sessionKey, String orgCode, String dstCode, String depDate) {
        this.sessionKey = sessionKey;
        this.orgCode = orgCode;
        this.dstCode = dstCode;
        this.depDate = depDate;
    }

    /**
     * Flight-number form: orgCode and dstCode are left null, so only one way of searching is
     * filled in.
     */
    public FlightStatusListRequest(String sessionKey, String flightNo, String depDate) {
        this.sessionKey = sessionKey;
        this.flightNo = flightNo;
        this.depDate = depDate;
    }
}
