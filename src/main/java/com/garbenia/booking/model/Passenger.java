/*
 * Carries one passenger as twenty-one String fields plus a list of Service entries, with accessors
 * for Gson and screen code. writeToParcel and CREATOR.createFromParcel form a pair that writes and
 * reads the strings and then the list in one fixed order. If the two orders differ, every later
 * value lands in the wrong field with no error.
 */
package com.garbenia.booking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A passenger of the old booking flow. Gson fills it from a member's contact list and writes it
 * into the ChangePsg request, so the field names are the JSON keys. It also travels between
 * screens as a Parcelable.
 */
public class Passenger implements Parcelable {
    private String psgtype;
    private String name;
    private String firstname;
    private String lastname;
    private String sex;
    private String birthday;
    private String idtype;
    private String idno;
    private String pie;
    private String issuecountry;
    /**
     * The field name is the JSON key, so renaming it, even to fix the spelling, changes the key
     * Gson reads and writes.
     */
    private String nationlity;
    private String mobilephone;
    private String email;
    private String parent;
    /**
     * Has only a setter here, yet Gson and the parcel still carry it, since both work on the field
     * itself.
     */
    private String sercicetype;
    private String bank;
    private String bankno;
    private String bankp;
    /**
     * seqno, enddate and ffpno have getters but no setters, so only Gson or a parcel fills them.
     */
    private String seqno;
    private String enddate;
    private String ffpno;
    /**
     * Starts as an empty list, so callers can add to getService() on a new passenger.
     */
    private List<Service> service = new ArrayList<Service>();

    public String getPsgtype() {
        return psgtype;
    }

    public void setPsgtype(String psgtype) {
        this.psgtype = psgtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getPie() {
        return pie;
    }

    public void setPie(String pie) {
        this.pie = pie;
    }

    public String getIssuecountry() {
        return issuecountry;
    }

    public void setIssuecountry(String issuecountry) {
        this.issuecountry = issuecountry;
    }

    public String getNationlity() {
        return nationlity;
    }

    public void setNationlity(String nationlity) {
        this.nationlity = nationlity;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setSercicetype(String sercicetype) {
        this.sercicetype = sercicetype;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getBankp() {
        return bankp;
    }

    public void setBankp(String bankp) {
        this.bankp = bankp;
    }

    public String getSeqno() {
        return seqno;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getFfpno() {
        return ffpno;
    }

    /**
     * Returns the live list, so items a caller adds appear in the next parcel and in Gson's
     * output.
     */
    public List<Service> getService() {
        return service;
    }

    /**
     * A null list set here comes back from a parcel as an empty list, because readList appends
     * into the list the new passenger starts with.
     */
    public void setService(List<Service> service) {
        this.service = service;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // round trip. A new field must go at the same position here and in createFromParcel.
        dest.writeString(psgtype);
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(idtype);
        dest.writeString(idno);
        dest.writeString(pie);
        dest.writeString(issuecountry);
        dest.writeString(nationlity);
        dest.writeString(mobilephone);
        dest.writeString(email);
        dest.writeString(parent);
        dest.writeString(sercicetype);
        dest.writeString(bank);
        dest.writeString(bankno);
        dest.writeString(bankp);
        dest.writeString(seqno);
        dest.writeString(enddate);
        dest.writeString(ffpno);
        // Service is Serializable, so each element goes through Parcel.writeValue.
        dest.writeList(service);
    }

    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {

        @Override
        public Passenger createFromParcel(Parcel in) {
            // Reads mirror writeToParcel: same fields in the same order.
            Passenger passenger = new Passenger();
            passenger.psgtype = in.readString();
            passenger.name = in.readString();
            passenger.firstname = in.readString();
            passenger.lastname = in.readString();
            passenger.sex = in.readString();
            passenger.birthday = in.readString();
            passenger.idtype = in.readString();
            passenger.idno = in.readString();
            passenger.pie = in.readString();
            passenger.issuecountry = in.readString();
            passenger.nationlity = in.readString();
            passenger.mobilephone = in.readString();
            passenger.email = in.readString();
            passenger.parent = in.readString();
            passenger.sercicetype = in.readString();
            passenger.bank = in.readString();
            passenger.bankno = in.readString();
            passenger.bankp = in.readString();
            passenger.seqno = in.readString();
            passenger.enddate = in.readString();
            passenger.ffpno = in.readString();
            // Appends into the list the field initializer created, so the result holds exactly the
            // parcelled elements; the class loader lets Parcel resolve the Service entries.
            in.readList(passenger.service, Service.class.getClassLoader());
            return passenger;
        }

        @Override
        public Passenger[] newArray(int size) {
            // Used by Android to build a typed array when a Passenger array is read from a parcel.
            return new Passenger[size];
        }
    };
}
