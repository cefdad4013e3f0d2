/*
 * Carries fourteen string values for one record under the names sex, namee, sno, dst and so on,
 * with a getter and setter for each. An instance can be built empty and filled through setters, or
 * built in one call through the fourteen-argument constructor. toString lists every field in
 * declaration order, each value inside single quotes.
 */
package com.garbenia.booking.model;

public class CheckInBean {
    /**
     * All fields are strings with no validation, so any value, including null or empty, is
     * accepted and returned unchanged.
     */
    private String sex;
    private String namee;
    private String sno;
    private String dst;
    private String oen;
    private String fd;
    private String org;
    private String fno;
    private String psgit;
    private String psgin;
    private String dstcname;
    private String psgname;
    private String es;
    private String orgcname;

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes, because string concatenation turns a null
        // reference into the text null.
        return "CheckInBean{" +
                "sex='" + sex + '\'' +
                ", namee='" + namee + '\'' +
                ", sno='" + sno + '\'' +
                ", dst='" + dst + '\'' +
                ", oen='" + oen + '\'' +
                ", fd='" + fd + '\'' +
                ", org='" + org + '\'' +
                ", fno='" + fno + '\'' +
                ", psgit='" + psgit + '\'' +
                ", psgin='" + psgin + '\'' +
                ", dstcname='" + dstcname + '\'' +
                ", psgname='" + psgname + '\'' +
                ", es='" + es + '\'' +
                ", orgcname='" + orgcname + '\'' +
                '}';
    }

    public String getDst() {
        return dst;
    }

    public String getDstcname() {
        return dstcname;
    }

    public String getEs() {
        return es;
    }

    public String getFd() {
        return fd;
    }

    public String getFno() {
        return fno;
    }

    public String getNamee() {
        return namee;
    }

    public String getOen() {
        return oen;
    }

    public String getOrg() {
        return org;
    }

    public String getOrgcname() {
        return orgcname;
    }

    public String getPsgin() {
        return psgin;
    }

    public String getPsgit() {
        return psgit;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getSex() {
        return sex;
    }

    public String getSno() {
        return sno;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setDstcname(String dstcname) {
        this.dstcname = dstcname;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public void setFno(String fno) {
        this.fno = fno;
    }

    public void setNamee(String namee) {
        this.namee = namee;
    }

    public void setOen(String oen) {
        this.oen = oen;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setOrgcname(String orgcname) {
        this.orgcname = orgcname;
    }

    public void setPsgin(String psgin) {
        this.psgin = psgin;
    }

    public void setPsgit(String psgit) {
        this.psgit = psgit;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * Parameter order matches the field declaration order and the toString output; swapping two
     * arguments still compiles because every parameter is a String, and the values land in the
     * wrong fields.
     */
    public CheckInBean(String sex, String namee, String sno, String dst, String oen, String fd, String org, String fno, String psgit, String psgin, String dstcname, String psgname, String es, String orgcname) {
        this.sex = sex;
        this.namee = namee;
        this.sno = sno;
        this.dst = dst;
        this.oen = oen;
        this.fd = fd;
        this.org = org;
        this.fno = fno;
        this.psgit = psgit;
        this.psgin = psgin;
        this.dstcname = dstcname;
        this.psgname = psgname;
        this.es = es;
        this.orgcname = orgcname;
    }
    /**
     * Leaves every field null until the matching setter is called, so getters on an unfilled
     * instance return null.
     */
    public CheckInBean() {

    }
}
