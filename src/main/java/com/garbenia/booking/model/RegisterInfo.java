/*
 * Holds the registration form as eleven String fields, each with a plain getter and setter.
 * Nothing here checks, trims or converts a value. Because the sender walks the declared fields,
 * adding a field here adds a request key without any change to the sender.
 */
package com.garbenia.booking.model;

/**
 * Registration form data. RegisterActivity sends every declared field through its getter, with
 * the field name as the request key, so each field needs a public String getter.
 */
public class RegisterInfo {
    /**
     * Every field starts null and nothing here fills in a default.
     */
    private String uid;
    private String pwd;
    /**
     * Kept as its own field and key; nothing in this class compares it with pwd.
     */
    private String repwd;
    private String mono;
    private String email;
    private String namecn;
    private String nameen;
    private String cid;
    private String cpass;
    private String title;
    /**
     * Keep this spelling for the field and its getter, since the field name is the request key.
     */
    private String counctrycode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRepwd() {
        return repwd;
    }

    public void setRepwd(String repwd) {
        this.repwd = repwd;
    }

    public String getMono() {
        return mono;
    }

    public void setMono(String mono) {
        this.mono = mono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNamecn() {
        return namecn;
    }

    public void setNamecn(String namecn) {
        this.namecn = namecn;
    }

    public String getNameen() {
        return nameen;
    }

    public void setNameen(String nameen) {
        this.nameen = nameen;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCpass() {
        return cpass;
    }

    public void setCpass(String cpass) {
        this.cpass = cpass;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCounctrycode() {
        return counctrycode;
    }

    public void setCounctrycode(String counctrycode) {
        this.counctrycode = counctrycode;
    }
}
