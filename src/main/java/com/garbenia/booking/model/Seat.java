package com.garbenia.booking.model;

/**
 * One cell of a seat map: seat number (e.g. "12C"), price, occupant's sex, and whether the cell
 * is no seat at all (isnull) or a seat that can't be chosen (invalid).
 */
public class Seat {
    private String sn;
    private String price;
    private String sex;
    private boolean invalid;
    private boolean isnull;

    public Seat() {
    }

    public Seat(String sn, String price, String sex, boolean invalid, boolean isnull) {
        this.sn = sn;
        this.price = price;
        this.sex = sex;
        this.invalid = invalid;
        this.isnull = isnull;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isIsnull() {
        return isnull;
    }

    public void setIsnull(boolean isnull) {
        this.isnull = isnull;
    }
}
