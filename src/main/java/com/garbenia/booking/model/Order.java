/*
 * Holds one order as mutable fields: twenty-nine Strings and two ints, paymoney and notpaymoney.
 * Each field has a plain getter and setter, and there is no constructor beyond Java's default. No
 * method derives one field from another, so whatever is set is what is read back. toString renders
 * every field in declaration order, quoting the String values and printing the int values bare.
 */
package com.garbenia.booking.model;

/**
 * With only the default constructor, a new Order has every String field null and both int fields 0
 * until the setters fill them.
 */
public class Order {

    private String restatus;
    private String canpay;
    private String memberid;
    /**
     * contact1 and contact2 sit apart from contact_phone1 and contact_phone2. Nothing links a
     * contact to its phone, so keeping the numbered pairs matched is up to the code that sets
     * them.
     */
    private String contact1;
    /**
     * datecreated and date_created are two separate fields with separate accessors. Setting one
     * leaves the other unchanged, so a reader of one does not see values written to the other.
     */
    private String datecreated;
    private String round;
    private String contact2;
    private String datereturn;
    private String destcn;
    private String payid;
    private String oriapcn;
    /**
     * ori, oricn and oriapcn mirror dest, destcn and destapcn. Each is stored independently, and
     * nothing ties the members of a group together.
     */
    private String ori;
    private String psgnum;
    /**
     * An int holds whole numbers only and reads 0 when never set, so an unset amount cannot be
     * told apart from a real zero. A value above 2147483647 cannot be stored.
     */
    private int paymoney;
    private String dest;
    private String destapcn;
    private String oid;
    private String contact_phone1;
    /**
     * Kept separately from paymoney; no method computes one from the other or checks how they
     * relate.
     */
    private int notpaymoney;
    private String contact_phone2;
    private String psgname;
    private String datetravel;
    private String oricn;
    private String flightno;
    private String status;
    private String seats;
    /**
     * cur and currency are independent, each with its own getter and setter; writing one never
     * updates the other.
     */
    private String cur;
    private String currency;
    private String tt;
    private String godate;
    private String date_created;

    /**
     * Accessors follow alphabetical order, one getter and one setter per field. Getters return
     * stored values without conversion, and the int getters return primitive copies.
     */
    public String getCanpay() {
        return canpay;
    }

    public String getContact1() {
        return contact1;
    }

    public String getContact2() {
        return contact2;
    }

    public String getContact_phone1() {
        return contact_phone1;
    }

    public String getContact_phone2() {
        return contact_phone2;
    }

    public String getCur() {
        return cur;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDatecreated() {
        return datecreated;
    }

    public String getDatereturn() {
        return datereturn;
    }

    public String getDatetravel() {
        return datetravel;
    }

    public String getDest() {
        return dest;
    }

    public String getDestapcn() {
        return destapcn;
    }

    public String getDestcn() {
        return destcn;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getGodate() {
        return godate;
    }

    public String getMemberid() {
        return memberid;
    }

    public int getNotpaymoney() {
        return notpaymoney;
    }

    public String getOid() {
        return oid;
    }

    public String getOri() {
        return ori;
    }

    public String getOriapcn() {
        return oriapcn;
    }

    public String getOricn() {
        return oricn;
    }

    public String getPayid() {
        return payid;
    }

    public int getPaymoney() {
        return paymoney;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getPsgnum() {
        return psgnum;
    }

    public String getRestatus() {
        return restatus;
    }

    public String getRound() {
        return round;
    }

    public String getSeats() {
        return seats;
    }

    public String getStatus() {
        return status;
    }

    public String getTt() {
        return tt;
    }

    /**
     * Each setter replaces exactly one field with no validation, so a negative int or any text is
     * accepted as given.
     */
    public void setCanpay(String canpay) {
        this.canpay = canpay;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    public void setContact_phone1(String contact_phone1) {
        this.contact_phone1 = contact_phone1;
    }

    public void setContact_phone2(String contact_phone2) {
        this.contact_phone2 = contact_phone2;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public void setDatecreated(String datecreated) {
        this.datecreated = datecreated;
    }

    public void setDatereturn(String datereturn) {
        this.datereturn = datereturn;
    }

    public void setDatetravel(String datetravel) {
        this.datetravel = datetravel;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDestapcn(String destapcn) {
        this.destapcn = destapcn;
    }

    public void setDestcn(String destcn) {
        this.destcn = destcn;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setGodate(String godate) {
        this.godate = godate;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public void setNotpaymoney(int notpaymoney) {
        this.notpaymoney = notpaymoney;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setOriapcn(String oriapcn) {
        this.oriapcn = oriapcn;
    }

    public void setOricn(String oricn) {
        this.oricn = oricn;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public void setPaymoney(int paymoney) {
        this.paymoney = paymoney;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setPsgnum(String psgnum) {
        this.psgnum = psgnum;
    }

    public void setRestatus(String restatus) {
        this.restatus = restatus;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    /**
     * Concatenates fields in declaration order, wrapping String values in quotes but not int
     * values. For example, an order with paymoney set to 150 and oid left null prints paymoney=150
     * and oid='null'.
     */
    @Override
    public String toString() {
        return "Order{" +
                "restatus='" + restatus + '\'' +
                ", canpay='" + canpay + '\'' +
                ", memberid='" + memberid + '\'' +
                ", contact1='" + contact1 + '\'' +
                ", datecreated='" + datecreated + '\'' +
                ", round='" + round + '\'' +
                ", contact2='" + contact2 + '\'' +
                ", datereturn='" + datereturn + '\'' +
                ", destcn='" + destcn + '\'' +
                ", payid='" + payid + '\'' +
                ", oriapcn='" + oriapcn + '\'' +
                ", ori='" + ori + '\'' +
                ", psgnum='" + psgnum + '\'' +
                ", paymoney=" + paymoney +
                ", dest='" + dest + '\'' +
                ", destapcn='" + destapcn + '\'' +
                ", oid='" + oid + '\'' +
                ", contact_phone1='" + contact_phone1 + '\'' +
                ", notpaymoney=" + notpaymoney +
                ", contact_phone2='" + contact_phone2 + '\'' +
                ", psgname='" + psgname + '\'' +
                ", datetravel='" + datetravel + '\'' +
                ", oricn='" + oricn + '\'' +
                ", flightno='" + flightno + '\'' +
                ", status='" + status + '\'' +
                ", seats='" + seats + '\'' +
                ", cur='" + cur + '\'' +
                ", currency='" + currency + '\'' +
                ", tt='" + tt + '\'' +
                ", godate='" + godate + '\'' +
                ", date_created='" + date_created + '\'' +
                '}';
    }

    public Object getString(String s) {
        return null;
    }
}
