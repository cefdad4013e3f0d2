package com.garbenia.booking.model;

import java.util.List;

/**
 * One row of a seat map: its number, the column letters (seq), the map's layout string (mxy),
 * and its seats split into selectable (seats), taken (stqs), blank (nullsnos) and invalid ones.
 */
public class Row {
    private int no;
    private String seq;
    private String mxy;
    private List<Seat> seats;
    private List<Seat> stqs;
    private List<Seat> nullsnos;
    private List<Seat> invalids;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getMxy() {
        return mxy;
    }

    public void setMxy(String mxy) {
        this.mxy = mxy;
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public void setSeats(List<Seat> seats) {
        this.seats = seats;
    }

    public List<Seat> getStqs() {
        return stqs;
    }

    public void setStqs(List<Seat> stqs) {
        this.stqs = stqs;
    }

    public List<Seat> getNullsnos() {
        return nullsnos;
    }

    public void setNullsnos(List<Seat> nullsnos) {
        this.nullsnos = nullsnos;
    }

    public List<Seat> getInvalids() {
        return invalids;
    }

    public void setInvalids(List<Seat> invalids) {
        this.invalids = invalids;
    }
}
