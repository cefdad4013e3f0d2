/*
 * Holds four strings, seaty, seatx, available and seatno, with getters, setters and a toString
 * that quotes each value. Even available is kept as a string, so any check against it is a string
 * comparison.
 */
package com.garbenia.booking.model;

public class CheckingSeat {
    private String seaty;
    private String seatx;
    private String available;
    private String seatno;

    public String getAvailable() {
        return available;
    }

    public String getSeatno() {
        return seatno;
    }

    public String getSeatx() {
        return seatx;
    }

    public String getSeaty() {
        return seaty;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setSeatno(String seatno) {
        this.seatno = seatno;
    }

    public void setSeatx(String seatx) {
        this.seatx = seatx;
    }

    public void setSeaty(String seaty) {
        this.seaty = seaty;
    }

    @Override
    public String toString() {
        return "CheckingSeat{" +
                "seaty='" + seaty + '\'' +
                ", seatx='" + seatx + '\'' +
                ", available='" + available + '\'' +
                ", seatno='" + seatno + '\'' +
                '}';
    }

    /**
     * Takes seaty before seatx, matching field order; both are strings, so passing them swapped
     * compiles and stores them reversed.
     */
    public CheckingSeat(String seaty, String seatx, String available, String seatno) {
        this.seaty = seaty;
        this.seatx = seatx;
        this.available = available;
        this.seatno = seatno;
    }
    /**
     * Leaves every field null until set.
     */
    public CheckingSeat() {
    }
}
