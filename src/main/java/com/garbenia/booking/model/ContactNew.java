/*
 * Holds thirteen string values for one entry, such as name, birthday, idno, idtype, mobilephone
 * and sex, each with a plain getter and setter. There is only the implicit no-argument
 * constructor, so instances start with every field null and are filled through setters. Dates,
 * numbers and types are all kept as strings and are not parsed, checked or formatted here.
 */
package com.garbenia.booking.model;

public class ContactNew {
    /**
     * No date format is enforced on birthday or enddate; whatever text is set comes back
     * unchanged.
     */
    private String birthday;
    private String email;
    private String enddate;
    private String ffpno;
    private String idno;
    private String idtype;
    private String issuecountry;
    private String memberid;
    private String mobilephone;
    private String name;
    private String nationality;
    /**
     * seqno is a string too, so text order is not numeric order: comparing "10" and "9" as strings
     * puts "10" first.
     */
    private String seqno;
    private String sex;

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getFfpno() {
        return ffpno;
    }

    public String getIdno() {
        return idno;
    }

    public String getIdtype() {
        return idtype;
    }

    public String getIssuecountry() {
        return issuecountry;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }

    public String getSeqno() {
        return seqno;
    }

    public String getSex() {
        return sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setFfpno(String ffpno) {
        this.ffpno = ffpno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public void setIssuecountry(String issuecountry) {
        this.issuecountry = issuecountry;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
