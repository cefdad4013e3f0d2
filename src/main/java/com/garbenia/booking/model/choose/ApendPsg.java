/*
 * Holds one set of traveller details as eighteen flat strings plus a list of ApendService entries.
 * The strings are filled from either a TripOrder_Passenger or a Passenger through one of the two
 * constructors. PostParams carries a list of these objects with an orderid. Neither constructor
 * touches service, so getService returns null until setService is called. There is no no-argument
 * constructor, so every instance starts from one of those two source objects.
 */
package com.garbenia.booking.model.choose;

import com.garbenia.booking.model.Passenger;
import com.garbenia.booking.model.additional.TripOrder_Passenger;

import java.util.List;

public class ApendPsg {
    /**
     * Every field here is kept as text, including birthday. The constructors copy whatever format
     * the source getters return, and nothing is parsed or checked.
     */
    private String birthday;

    private String name;

    private String idtype;

    private String idno;

    private String mobilephone;

    private String partner;

    private String psgtype;

    private String email;

    private String ffpno;

    private String sex;

    private String bank;

    private String bankno;

    private String bankp;

    private String firstname;

    private String lastname;

    private String pie;

    private String issuecountry;

    private String nationlity;

    /**
     * Neither constructor sets this list, so it stays null until setService assigns it. The getter
     * hands back the same list object, so changes a caller makes to it show up here.
     */
    private List<ApendService> service;

    public String getBank() {
        return bank;
    }

    public String getBankno() {
        return bankno;
    }

    public String getBankp() {
        return bankp;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFfpno() {
        return ffpno;
    }

    public String getFirstname() {
        return firstname;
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

    public String getLastname() {
        return lastname;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getNationlity() {
        return nationlity;
    }

    public String getPartner() {
        return partner;
    }

    public String getPie() {
        return pie;
    }

    public String getPsgtype() {
        return psgtype;
    }

    public List<ApendService> getService() {
        return service;
    }

    public String getSex() {
        return sex;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public void setBankp(String bankp) {
        this.bankp = bankp;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFfpno(String ffpno) {
        this.ffpno = ffpno;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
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

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationlity(String nationlity) {
        this.nationlity = nationlity;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setPie(String pie) {
        this.pie = pie;
    }

    public void setPsgtype(String psgtype) {
        this.psgtype = psgtype;
    }

    /**
     * Stores the caller's list by reference rather than copying it. Later additions or removals on
     * that list are seen through getService.
     */
    public void setService(List<ApendService> service) {
        this.service = service;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Copies each of the eighteen string fields from the trip-order record by calling its getters
     * one after another. A null argument throws NullPointerException at the first getter call,
     * before any field is set. Strings are immutable, so later changes to the source record's
     * fields do not reach this object. service is left null.
     */
    public ApendPsg(TripOrder_Passenger tripOrder_passenger) {
        this.birthday = tripOrder_passenger.getBirthday();
        this.name = tripOrder_passenger.getName();
        this.idtype = tripOrder_passenger.getIdtype();
        this.idno = tripOrder_passenger.getIdno();
        this.mobilephone = tripOrder_passenger.getMobilephone();
        this.partner = tripOrder_passenger.getPartner();
        this.psgtype = tripOrder_passenger.getPsgtype();
        this.email = tripOrder_passenger.getEmail();
        this.ffpno = tripOrder_passenger.getFfpno();
        this.sex = tripOrder_passenger.getSex();
        this.bank = tripOrder_passenger.getBank();
        this.bankno = tripOrder_passenger.getBankno();
        this.bankp = tripOrder_passenger.getBankp();
        this.firstname = tripOrder_passenger.getFirstname();
        this.lastname = tripOrder_passenger.getLastname();
        this.pie = tripOrder_passenger.getPie();
        this.issuecountry = tripOrder_passenger.getIssuecountry();
        this.nationlity = tripOrder_passenger.getNationlity();
    }

    /**
     * Builds the same flat shape from a Passenger. partner is filled from getParent, while every
     * other field comes from the getter of the same name. The order of the assignments has no
     * effect, since each line writes a distinct field from an independent getter. A null argument
     * throws NullPointerException, and service stays null here too.
     */
    public ApendPsg(Passenger passenger) {
        this.birthday = passenger.getBirthday();
        this.name = passenger.getName();
        this.idtype = passenger.getIdtype();
        this.idno = passenger.getIdno();
        this.mobilephone = passenger.getMobilephone();
        this.partner = passenger.getParent();
        this.psgtype = passenger.getPsgtype();
        this.email = passenger.getEmail();
        this.ffpno = passenger.getFfpno();
        this.sex = passenger.getSex();
        this.bank = passenger.getBank();
        this.bankno = passenger.getBankno();
        this.bankp = passenger.getBankp();
        this.lastname = passenger.getLastname();
        this.firstname = passenger.getFirstname();
        this.pie = passenger.getPie();
        this.issuecountry = passenger.getIssuecountry();
        this.nationlity = passenger.getNationlity();
    }
}
