/*
 * Holds five strings for one entry, cname, code, codeoth, ename and type, with plain getters and
 * setters and only the implicit no-argument constructor, so every field starts null.
 */
package com.garbenia.booking.model;

public class CountryNew {
    /**
     * No field is checked, so empty or null values are returned exactly as stored.
     */
    private String cname;
    private String code;
    private String codeoth;
    private String ename;
    private String type;

    public String getCname() {
        return cname;
    }

    public String getCode() {
        return code;
    }

    public String getCodeoth() {
        return codeoth;
    }

    public String getEname() {
        return ename;
    }

    public String getType() {
        return type;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeoth(String codeoth) {
        this.codeoth = codeoth;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setType(String type) {
        this.type = type;
    }
}
