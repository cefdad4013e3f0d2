/*
 * Carries one passenger entry as eight String fields. It is built either empty and filled by
 * setters, or in one step by the eight-argument constructor. Its toString output is what appears
 * for each element when PassengerList prints its list.
 */
package com.garbenia.booking.model;

public class PassengerExpressInfo {//获取乘机人信息

    private String id;
    private String tn;
    private String sn;
    private String name;
    private String canap;
    private String addr;
    private String et;
    private String status;


    /**
     * Leaves every field null, so the values must come from the setters afterwards.
     */
    public PassengerExpressInfo(){}

    public String getAddr() {
        return addr;
    }

    public String getCanap() {
        return canap;
    }

    public String getEt() {
        return et;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getTn() {
        return tn;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCanap(String canap) {
        this.canap = canap;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    /**
     * Starts with a space and a brace instead of the class name, and wraps each value in single
     * quotes, so a null field prints as name='null'.
     */
    @Override
    public String toString() {
        return  " {" +
                "id='" + id + '\'' +
                ", tn='" + tn + '\'' +
                ", sn='" + sn + '\'' +
                ", name='" + name + '\'' +
                ", canap='" + canap + '\'' +
                ", addr='" + addr + '\'' +
                ", et='" + et + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * All eight parameters are Strings, so the compiler can't catch two swapped arguments; pass
     * them in the field order id, tn, sn, name, canap, addr, et, status.
     */
    public PassengerExpressInfo(String id, String tn, String sn, String name, String canap, String addr, String et, String status) {
        this.id = id;
        this.tn = tn;
        this.sn = sn;
        this.name = name;
        this.canap = canap;
        this.addr = addr;
        this.et = et;
        this.status = status;
    }
}
