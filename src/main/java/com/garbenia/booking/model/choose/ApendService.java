/*
 * Carries one code and value pair tied to a flightno, with no psgid of its own. ApendPsg holds a
 * list of these, so the owning ApendPsg is what links an entry to a traveller.
 */
package com.garbenia.booking.model.choose;

public class ApendService {
    private String flightno;

    private String value;

    private String code;

    public String getCode() {
        return code;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
