/*
 * Stores one flight-and-fare record as thirty-three independent String fields. The fields are
 * filled either all at once by the constructor or one by one through the setters. No method
 * derives one field from another or parses, trims or validates a value, so each getter returns
 * exactly what was last stored. The constructor parameters, the field declarations and toString
 * all follow one fixed order, while the getters and setters are arranged alphabetically. No field
 * is final, so a record stays mutable after construction.
 */
package com.garbenia.booking.model;

/**
 * There is no no-argument constructor, so building an instance means supplying every one of the
 * thirty-three values; pass null for any value that is not known.
 */
public class Fltcer {
    /**
     * This declaration order is the order the constructor takes its parameters and the order
     * toString prints them. Adding, removing or moving a field means editing all three places
     * together, or positional callers and the printed text fall out of step.
     */
    private  String oicsno;
    private  String fareyq;
    private  String oridate;
    private  String datearrival;
    private  String destdate;
    private  String fctime;
    /**
     * The ori and dest prefixes come in matching pairs (ori/dest, oriapt/destapt,
     * oriterminal/destterminal, oritime/desttime, oricity/destcity, oriaptName/destaptName).
     * Nothing in the class ties a pair together, so each side is set and read on its own.
     */
    private  String ori;
    private  String ticketno;
    private  String oetst;
    private  String psgname;
    private  String oriterminal;
    private  String destapt;
    private  String fcno;
    private  String psgidno;
    private  String aircafttype;
    private  String desttime;
    private  String psgidtype;
    private  String dest;
    /**
     * fareprice, faretax, fareyq and serviceprice are plain text like every other field. A value
     * such as "1200.00" stays that exact string, so any arithmetic on it has to parse it first and
     * handle text that is not a number.
     */
    private  String fareprice;
    private  String farecn;
    private  String destterminal;
    private  String faretax;
    private  String cur;
    private  String oriapt;
    private  String orderid;
    private  String datedeparture;
    private  String flightno;
    private  String serviceprice;
    private  String oritime;
    private  String oricity;
    private  String destcity;
    private  String oriaptName;
    private  String destaptName;

    /**
     * Parameters are positional and all of type String, so the compiler cannot catch a swap.
     * Passing oridate and datearrival, the third and fourth arguments, the wrong way round
     * compiles and quietly stores each date in the other field. The order matches the field
     * declarations, which are the reference to follow when writing a call.
     */
    public Fltcer(String oicsno, String fareyq, String oridate, String datearrival, String destdate, String fctime, String ori, String ticketno, String oetst, String psgname, String oriterminal, String destapt, String fcno, String psgidno, String aircafttype, String desttime, String psgidtype, String dest, String fareprice, String farecn, String destterminal, String faretax, String cur, String oriapt, String orderid, String datedeparture, String flightno, String serviceprice, String oritime, String oricity, String destcity, String oriaptName, String destaptName) {
        // Each argument is assigned as given, with no defaulting, so a null argument leaves that
        // field null and toString prints it as null.
        this.oicsno = oicsno;
        this.fareyq = fareyq;
        this.oridate = oridate;
        this.datearrival = datearrival;
        this.destdate = destdate;
        this.fctime = fctime;
        this.ori = ori;
        this.ticketno = ticketno;
        this.oetst = oetst;
        this.psgname = psgname;
        this.oriterminal = oriterminal;
        this.destapt = destapt;
        this.fcno = fcno;
        this.psgidno = psgidno;
        this.aircafttype = aircafttype;
        this.desttime = desttime;
        this.psgidtype = psgidtype;
        this.dest = dest;
        this.fareprice = fareprice;
        this.farecn = farecn;
        this.destterminal = destterminal;
        this.faretax = faretax;
        this.cur = cur;
        this.oriapt = oriapt;
        this.orderid = orderid;
        this.datedeparture = datedeparture;
        this.flightno = flightno;
        this.serviceprice = serviceprice;
        this.oritime = oritime;
        this.oricity = oricity;
        this.destcity = destcity;
        this.oriaptName = oriaptName;
        this.destaptName = destaptName;
    }

    /**
     * One getter and one setter exist per field, listed alphabetically rather than in declaration
     * order. Each getter returns the stored String as is, and since String is immutable a caller
     * cannot alter the record through it.
     */
    public String getAircafttype() {
        return aircafttype;
    }

    public String getCur() {
        return cur;
    }

    public String getDatearrival() {
        return datearrival;
    }

    public String getDatedeparture() {
        return datedeparture;
    }

    public String getDest() {
        return dest;
    }

    public String getDestapt() {
        return destapt;
    }

    public String getDestaptName() {
        return destaptName;
    }

    public String getDestcity() {
        return destcity;
    }

    public String getDestdate() {
        return destdate;
    }

    public String getDestterminal() {
        return destterminal;
    }

    public String getDesttime() {
        return desttime;
    }

    public String getFarecn() {
        return farecn;
    }

    public String getFareprice() {
        return fareprice;
    }

    public String getFaretax() {
        return faretax;
    }

    public String getFareyq() {
        return fareyq;
    }

    public String getFcno() {
        return fcno;
    }

    public String getFctime() {
        return fctime;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getOetst() {
        return oetst;
    }

    public String getOicsno() {
        return oicsno;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOri() {
        return ori;
    }

    public String getOriapt() {
        return oriapt;
    }

    public String getOriaptName() {
        return oriaptName;
    }

    public String getOricity() {
        return oricity;
    }

    public String getOridate() {
        return oridate;
    }

    public String getOriterminal() {
        return oriterminal;
    }

    public String getOritime() {
        return oritime;
    }

    public String getPsgidno() {
        return psgidno;
    }

    public String getPsgidtype() {
        return psgidtype;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getServiceprice() {
        return serviceprice;
    }

    public String getTicketno() {
        return ticketno;
    }

    /**
     * Each setter replaces one field and touches nothing else. Pairs a caller may expect to agree,
     * such as oridate with datedeparture or destdate with datearrival, can drift apart when only
     * one of them is updated.
     */
    public void setAircafttype(String aircafttype) {
        this.aircafttype = aircafttype;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public void setDatearrival(String datearrival) {
        this.datearrival = datearrival;
    }

    public void setDatedeparture(String datedeparture) {
        this.datedeparture = datedeparture;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDestapt(String destapt) {
        this.destapt = destapt;
    }

    public void setDestaptName(String destaptName) {
        this.destaptName = destaptName;
    }

    public void setDestcity(String destcity) {
        this.destcity = destcity;
    }

    public void setDestdate(String destdate) {
        this.destdate = destdate;
    }

    public void setDestterminal(String destterminal) {
        this.destterminal = destterminal;
    }

    public void setDesttime(String desttime) {
        this.desttime = desttime;
    }

    public void setFarecn(String farecn) {
        this.farecn = farecn;
    }

    public void setFareprice(String fareprice) {
        this.fareprice = fareprice;
    }

    public void setFaretax(String faretax) {
        this.faretax = faretax;
    }

    public void setFareyq(String fareyq) {
        this.fareyq = fareyq;
    }

    public void setFcno(String fcno) {
        this.fcno = fcno;
    }

    public void setFctime(String fctime) {
        this.fctime = fctime;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setOetst(String oetst) {
        this.oetst = oetst;
    }

    public void setOicsno(String oicsno) {
        this.oicsno = oicsno;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setOriapt(String oriapt) {
        this.oriapt = oriapt;
    }

    public void setOriaptName(String oriaptName) {
        this.oriaptName = oriaptName;
    }

    public void setOricity(String oricity) {
        this.oricity = oricity;
    }

    public void setOridate(String oridate) {
        this.oridate = oridate;
    }

    public void setOriterminal(String oriterminal) {
        this.oriterminal = oriterminal;
    }

    public void setOritime(String oritime) {
        this.oritime = oritime;
    }

    public void setPsgidno(String psgidno) {
        this.psgidno = psgidno;
    }

    public void setPsgidtype(String psgidtype) {
        this.psgidtype = psgidtype;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setServiceprice(String serviceprice) {
        this.serviceprice = serviceprice;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    /**
     * Builds the text by plain concatenation in field declaration order, wrapping each value in
     * single quotes. A null field appears as 'null', so a field left null and one holding the text
     * null print the same, and quote characters inside a value are copied unchanged.
     */
    @Override
    public String toString() {
        return "Fltcer{" +
                "oicsno='" + oicsno + '\'' +
                ", fareyq='" + fareyq + '\'' +
                ", oridate='" + oridate + '\'' +
                ", datearrival='" + datearrival + '\'' +
                ", destdate='" + destdate + '\'' +
                ", fctime='" + fctime + '\'' +
                ", ori='" + ori + '\'' +
                ", ticketno='" + ticketno + '\'' +
                ", oetst='" + oetst + '\'' +
                ", psgname='" + psgname + '\'' +
                ", oriterminal='" + oriterminal + '\'' +
                ", destapt='" + destapt + '\'' +
                ", fcno='" + fcno + '\'' +
                ", psgidno='" + psgidno + '\'' +
                ", aircafttype='" + aircafttype + '\'' +
                ", desttime='" + desttime + '\'' +
                ", psgidtype='" + psgidtype + '\'' +
                ", dest='" + dest + '\'' +
                ", fareprice='" + fareprice + '\'' +
                ", farecn='" + farecn + '\'' +
                ", destterminal='" + destterminal + '\'' +
                ", faretax='" + faretax + '\'' +
                ", cur='" + cur + '\'' +
                ", oriapt='" + oriapt + '\'' +
                ", orderid='" + orderid + '\'' +
                ", datedeparture='" + datedeparture + '\'' +
                ", flightno='" + flightno + '\'' +
                ", serviceprice='" + serviceprice + '\'' +
                ", oritime='" + oritime + '\'' +
                ", oricity='" + oricity + '\'' +
                ", destcity='" + destcity + '\'' +
                ", oriaptName='" + oriaptName + '\'' +
                ", destaptName='" + destaptName + '\'' +
                '}';
    }
}
