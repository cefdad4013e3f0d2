/*
 * Holds an integer CID and a string FLName with getters and setters; fields start as 0 and null.
 */
package com.garbenia.booking.model;

public class AreaMsgBean {
    private int CID;
    private String FLName;
    public int getCID() {
        return CID;
    }
    public String getFLName() {
        return FLName;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }
    public void setFLName(String FLName) {
        this.FLName = FLName;
    }
}
