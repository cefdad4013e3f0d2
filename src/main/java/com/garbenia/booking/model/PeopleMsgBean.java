/*
 * Holds an int CID, which starts at 0, and a String CTName, which starts null.
 */
package com.garbenia.booking.model;

public class PeopleMsgBean {
    private int CID;
    private String  CTName;

    public int getCID() {
    	return CID;
    }

    public String getCTName() {
    	return CTName;
    }

    public void setCID(int CID) {
    	this.CID = CID;
    }

    public void setCTName(String CTName) {
    	this.CTName = CTName;
    }
}
