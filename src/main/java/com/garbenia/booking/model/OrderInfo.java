/*
 * Holds one order record as eighteen independent String fields, each read and written only through
 * its own getter and setter pair. There is no declared constructor, so a new instance starts with
 * every field null and is filled one setter at a time. Nothing checks, converts or links the
 * values, and no field is derived from another. It overrides neither toString nor equals, so two
 * instances holding the same text are still different objects and print as a class name with a
 * hash.
 */
package com.garbenia.booking.model;

public class OrderInfo  {

    /**
     * All eighteen fields are Strings whose only default is null, so a getter called before its
     * setter returns null.
     */
    private String oid;
    private String psgname;
    private String edck;
    private String ft;
    private String fp;
    private String fy;
    private String fc;
    private String tno;
    private String fei;
    private String eddais;
    private String edisn;
    private String edifm;
    private String edid;
    private String ediss;
    private String etstatus;
    private String currency;
    private String tictype;
    private String xsb;

    /**
     * Getters are listed alphabetically rather than in field order, and each returns the stored
     * reference unchanged.
     */
    public String getCurrency() {
        return currency;

    }

    public String getEdck() {
        return edck;
    }

    public String getEddais() {
        return eddais;
    }

    public String getEdid() {
        return edid;
    }

    public String getEdifm() {
        return edifm;
    }

    public String getEdisn() {
        return edisn;
    }

    public String getEdiss() {
        return ediss;
    }

    public String getEtstatus() {
        return etstatus;
    }

    public String getFc() {
        return fc;
    }

    public String getFei() {
        return fei;
    }

    public String getFp() {
        return fp;
    }

    public String getFt() {
        return ft;
    }

    public String getFy() {
        return fy;
    }

    public String getOid() {
        return oid;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getTictype() {
        return tictype;
    }

    public String getTno() {
        return tno;
    }

    public String getXsb() {
        return xsb;
    }


    /**
     * Setters accept null or empty text without complaint and simply overwrite the previous value.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEdck(String edck) {
        this.edck = edck;
    }

    public void setEddais(String eddais) {
        this.eddais = eddais;
    }

    public void setEdid(String edid) {
        this.edid = edid;
    }

    public void setEdifm(String edifm) {
        this.edifm = edifm;
    }

    public void setEdisn(String edisn) {
        this.edisn = edisn;
    }

    public void setEdiss(String ediss) {
        this.ediss = ediss;
    }

    public void setEtstatus(String etstatus) {
        this.etstatus = etstatus;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public void setFei(String fei) {
        this.fei = fei;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public void setFy(String fy) {
        this.fy = fy;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setTictype(String tictype) {
        this.tictype = tictype;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }

    public void setXsb(String xsb) {
        this.xsb = xsb;
    }
}
