/*
 * Holds five string fields and a list of Fltcer entries, all set together through the single
 * constructor and changeable afterwards through setters. There is no no-argument constructor, so
 * every instance must be created with all six values passed in. toString prints each field and
 * renders the list through its own toString.
 */
package com.garbenia.booking.model;

import java.util.ArrayList;

public class CertificateInfo {
    private String oicsno;
    private String ticketno;
    private String won;
    private String psgname;
    private String psgidno;

    private ArrayList<Fltcer> fltcer;

    /**
     * Stores the list reference as passed, so later changes to that list show through getFltcer;
     * null arguments are kept as null.
     */
    public CertificateInfo(String oicsno, String ticketno, String won, String psgname, String psgidno, ArrayList<Fltcer> fltcer) {
        this.oicsno = oicsno;
        this.ticketno = ticketno;
        this.won = won;
        this.psgname = psgname;
        this.psgidno = psgidno;
        this.fltcer = fltcer;
    }


    public ArrayList<Fltcer> getFltcer() {
        return fltcer;
    }

    public String getOicsno() {
        return oicsno;
    }

    public String getPsgidno() {
        return psgidno;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getTicketno() {
        return ticketno;
    }

    public String getWon() {
        return won;
    }

    public void setFltcer(ArrayList<Fltcer> fltcer) {
        this.fltcer = fltcer;
    }

    public void setOicsno(String oicsno) {
        this.oicsno = oicsno;
    }

    public void setPsgidno(String psgidno) {
        this.psgidno = psgidno;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    public void setWon(String won) {
        this.won = won;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes but the list is not, so a null field
        // prints as 'null' and a null list as plain null.
        return "CertificateInfo{" +
                "oicsno='" + oicsno + '\'' +
                ", ticketno='" + ticketno + '\'' +
                ", won='" + won + '\'' +
                ", psgname='" + psgname + '\'' +
                ", psgidno='" + psgidno + '\'' +
                ", fltcer=" + fltcer +
                '}';
    }
}
