/*
 * Holds one service line as fifteen String fields with a getter and setter for each, created
 * through a single constructor that takes every value positionally. Nothing is parsed or checked,
 * so fields such as saleprice, price, fee and amount stay text. toString renders all fields in
 * declaration order.
 */
package com.garbenia.booking.model;

/**
 * No no-argument constructor is declared, so an instance cannot be created empty; each of the
 * fifteen values must be supplied, with null where unknown.
 */
public class FoodServices {

    /**
     * Declaration order here fixes both the constructor parameter order and the toString order, so
     * change them together.
     */
    private String saleprice;
    private String psgid;
    private String desc;
    private String code;
    private String payid;
    private String type;
    private String amount;
    private String fee;
    private String price;
    private String paystatus;
    private String name;
    private String typename;
    private String fltno;
    private String psgname;
    private String policyno;

    /**
     * All fifteen parameters are Strings, so swapping two compiles without error. For instance,
     * passing price and fee (the ninth and eighth arguments) in reverse stores each value in the
     * other field; follow the field declaration order when writing a call.
     */
    public FoodServices(String saleprice, String psgid, String desc, String code, String payid, String type, String amount, String fee, String price, String paystatus, String name, String typename, String fltno, String psgname, String policyno) {
        this.saleprice = saleprice;
        this.psgid = psgid;
        this.desc = desc;
        this.code = code;
        this.payid = payid;
        this.type = type;
        this.amount = amount;
        this.fee = fee;
        this.price = price;
        this.paystatus = paystatus;
        this.name = name;
        this.typename = typename;
        this.fltno = fltno;
        this.psgname = psgname;
        this.policyno = policyno;
    }

    /**
     * Accessors are listed alphabetically, one getter and one setter per field. Each reads or
     * replaces a single field with no effect on the others.
     */
    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFee() {
        return fee;
    }

    public String getFltno() {
        return fltno;
    }

    public String getName() {
        return name;
    }

    public String getPayid() {
        return payid;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getPolicyno() {
        return policyno;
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

    public String getSaleprice() {
        return saleprice;
    }

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFltno(String fltno) {
        this.fltno = fltno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public void setPolicyno(String policyno) {
        this.policyno = policyno;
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

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * A null field prints as 'null' inside the quotes, so it looks the same as the text null;
     * values are inserted unescaped.
     */
    @Override
    public String toString() {
        return "FoodServices{" +
                "saleprice='" + saleprice + '\'' +
                ", psgid='" + psgid + '\'' +
                ", desc='" + desc + '\'' +
                ", code='" + code + '\'' +
                ", payid='" + payid + '\'' +
                ", type='" + type + '\'' +
                ", amount='" + amount + '\'' +
                ", fee='" + fee + '\'' +
                ", price='" + price + '\'' +
                ", paystatus='" + paystatus + '\'' +
                ", name='" + name + '\'' +
                ", typename='" + typename + '\'' +
                ", fltno='" + fltno + '\'' +
                ", psgname='" + psgname + '\'' +
                ", policyno='" + policyno + '\'' +
                '}';
    }
}
