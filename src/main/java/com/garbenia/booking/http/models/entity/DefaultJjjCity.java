/*
 * Has the same four string properties and accessors as DefaultCity but shares no type with it, so
 * one cannot be passed where the other is expected. All properties start null and are stored as
 * given.
 */
package com.garbenia.booking.http.models.entity;

public class DefaultJjjCity {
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
