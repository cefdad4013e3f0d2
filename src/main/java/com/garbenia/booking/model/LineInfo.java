/*
 * Holds a pair of codes, ori and dest, each with cname and ename texts, plus errorcode and
 * errordesc. All eight are String fields with plain accessors and the default constructor, so
 * every field starts null.
 */
package com.garbenia.booking.model;

public class LineInfo {

    private String ori;
    private String oricname;
    private String oriename;
    private String dest;
    private String destcname;
    private String destename;
    /**
     * The error fields live beside the route fields and are written only by their own setters.
     * Nothing here clears one group when the other is filled, so an object may carry both.
     */
    private String errorcode;
    private String errordesc;

    public String getDest() {
        return dest;
    }

    public String getDestcname() {
        return destcname;
    }

    public String getDestename() {
        return destename;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public String getOri() {
        return ori;
    }

    public String getOricname() {
        return oricname;
    }

    public String getOriename() {
        return oriename;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDestcname(String destcname) {
        this.destcname = destcname;
    }

    public void setDestename(String destename) {
        this.destename = destename;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrordesc(String errordesc) {
        this.errordesc = errordesc;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setOricname(String oricname) {
        this.oricname = oricname;
    }

    public void setOriename(String oriename) {
        this.oriename = oriename;
    }
}
