/*
 * Groups a list of CheckingSeat entries with three strings, seatseq, seatslayout and exit. The
 * list is stored and returned by reference, never copied, so changes made through getSeats or to
 * the list passed in alter this object's contents.
 */
package com.garbenia.booking.model;

import java.util.List;

public class CheckingSeatsBean {

    private String seatseq;
    private List<CheckingSeat> seats;
    private String seatslayout;
    private String exit;

    public String getExit() {
        return exit;
    }

    public List<CheckingSeat> getSeats() {
        return seats;
    }

    public String getSeatseq() {
        return seatseq;
    }

    public String getSeatslayout() {
        return seatslayout;
    }

    public void setExit(String exit) {
        this.exit = exit;
    }

    public void setSeats(List<CheckingSeat> seats) {
        this.seats = seats;
    }

    public void setSeatseq(String seatseq) {
        this.seatseq = seatseq;
    }

    public void setSeatslayout(String seatslayout) {
        this.seatslayout = seatslayout;
    }

    @Override
    public String toString() {
        // The seats list prints through each CheckingSeat's own toString, giving nested output; a
        // null list prints as null.
        return "CheckingSeatsBean{" +
                "seatseq='" + seatseq + '\'' +
                ", seats=" + seats +
                ", seatslayout='" + seatslayout + '\'' +
                ", exit='" + exit + '\'' +
                '}';
    }

    public CheckingSeatsBean(String seatseq, List<CheckingSeat> seats, String seatslayout, String exit) {
        this.seatseq = seatseq;
        this.seats = seats;
        this.seatslayout = seatslayout;
        this.exit = exit;
    }
    /**
     * Leaves seats null, not an empty list, until it is set.
     */
    public CheckingSeatsBean() {
    }
}
