/*
 * Mutable data holder for four string properties, each read and written through a plain getter and
 * setter with no validation. Values are stored exactly as passed, and every property stays null
 * until set.
 */
package com.garbenia.booking.http.models.entity;

public class DefaultCity {
    
    private String code;
    
    private String orgDst;
    
    private String headerChar;
    
    private String airportName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrgDst() {
        return orgDst;
    }

    public void setOrgDst(String orgDst) {
        this.orgDst = orgDst;
    }

    public String getHeaderChar() {
        return headerChar;
    }

    public void setHeaderChar(String headerChar) {
        this.headerChar = headerChar;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }
    
}
