package com.garbenia.booking.model.choose;

/**
 * A meal or extra service offered on the seat-selection screen: code, name, parent name (pname),
 * description, price, flight number and the key of its picture.
 */
public class Mservice {
    private String code;
    private String name;
    private String pname;
    private String desc;
    private String price;
    private String fltno;
    private String imgkey;

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFltno(String fltno) {
        this.fltno = fltno;
    }

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }
}
