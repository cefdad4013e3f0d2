/*
 * Holds one seat choice as fltno, psgname, seatno and psgid, built from a SelectSeatModel.
 */
package com.garbenia.booking.model.choose;

public class SeatParams {
    private String fltno;

    private String psgname;

    private String seatno;

    private String psgid;

    public String getFltno() {
        return fltno;
    }

    public String getPsgid() {
        return psgid;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getSeatno() {
        return seatno;
    }

    public void setFltno(String fltno) {
        this.fltno = fltno;
    }

    public void setPsgid(String psgid) {
        this.psgid = psgid;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setSeatno(String seatno) {
        this.seatno = seatno;
    }

    /**
     * Copies four of the five SelectSeatModel fields, reading flightno into fltno and dropping
     * price, so no price reaches a SeatParams. A null model throws NullPointerException. There is
     * no no-argument constructor, so this is the only way to create one.
     */
    public SeatParams(SelectSeatModel model) {
        this.fltno = model.getFlightno();
        this.psgname = model.getPsgname();
        this.seatno = model.getSeatno();
        this.psgid = model.getPsgid();
    }
}
