/*
 * Holds a code, psgid, value and flightno, all supplied at construction and replaceable afterwards
 * through the setters.
 */
package com.garbenia.booking.model.choose;

public class MyService {
    private String code;

    private String psgid;

    private String value;

    private String flightno;

    /**
     * The arguments are positional and all strings, in the order code, psgid, value, flightno.
     * That order differs from the field order in CommitService (code, flightno, psgid, value), so
     * swapped arguments compile without error and are stored in the wrong fields.
     */
    public MyService(String code, String psgid, String value, String flightno) {
        this.code = code;
        this.psgid = psgid;
        this.value = value;
        this.flightno = flightno;
    }

    public String getCode() {
        return code;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getPsgid() {
        return psgid;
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

    public void setPsgid(String psgid) {
        this.psgid = psgid;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
