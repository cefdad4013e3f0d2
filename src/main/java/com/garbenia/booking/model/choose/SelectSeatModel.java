/*
 * Records one seat selection for a passenger on a flight, with its price kept as text. SeatParams
 * reads every field here except price when it converts one of these.
 */
package com.garbenia.booking.model.choose;

public class SelectSeatModel {
    private String seatno;

    /**
     * Stored as a string, so no numeric format, sign or range is checked here.
     */
    private String price;

    private String psgname;

    private String psgid;

    private String flightno;

    public String getFlightno() {
        return flightno;
    }

    public String getPrice() {
        return price;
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

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setPrice(String price) {
        this.price = price;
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
     * The parameters are all strings in the order seatno, price, psgname, psgid, flightno, while
     * the assignments run in a different order. The assignment order has no effect, but callers
     * have to match the parameter order exactly, since swapped arguments still compile.
     */
    public SelectSeatModel(String seatno,String price,String psgname,String psgid,String flightno) {
        this.flightno = flightno;
        this.psgname = psgname;
        this.seatno = seatno;
        this.price = price;
        this.psgid = psgid;
    }
}
