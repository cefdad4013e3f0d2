/*
 * Holds one order record as twenty-nine fields: twenty-seven Strings, plus paymoney and
 * notpaymoney as ints. It can be built empty and filled through setters, or all at once through
 * the twenty-nine-argument constructor, whose parameters follow field order exactly. Nothing here
 * validates, converts or derives values, and each getter returns whatever the last setter or
 * constructor stored. ReplaceOrderInfo repeats most of these fields separately, so a change to one
 * shape is not reflected in the other.
 */
package com.garbenia.booking.model;

public class ReplaceOrder {

    /**
     * Field order here matches the parameter order of the full constructor and the order toString
     * prints. Adding or moving a field therefore means updating all three places together.
     */
    private String restatus;
    private String canpay;
    private String memberid;
    private String contact1;
    private String datecreated;
    private String round;
    private String contact2;
    private String datereturn;
    private String destcn;
    private String payid;
    private String oriapcn;
    private String ori;
    private String psgnum;
    /**
     * An int, so unlike the String fields it starts at 0 rather than null, and a caller can't tell
     * an unset amount from a real zero.
     */
    private int paymoney;
    private String dest;
    private String destapcn;
    private String oid;
    /**
     * contact_phone1 and contact_phone2 use underscores, unlike contact1 and contact2, and their
     * accessors keep the underscore, as in getContact_phone1.
     */
    private String contact_phone1;
    /**
     * Behaves the same as paymoney: it defaults to 0 and holds whole numbers only, so any
     * fractional amount must be converted before it is set.
     */
    private int notpaymoney;
    private String contact_phone2;
    private String psgname;
    private String datetravel;
    private String oricn;
    private String flightno;
    private String status;
    /**
     * ReplaceOrderInfo has no seats field, so data moved from this class into that one has nowhere
     * to put this value.
     */
    private String seats;
    /**
     * cur and currency are two separate fields with no link between them, so setting one leaves
     * the other as it was.
     */
    private String cur;
    private String currency;
    private String tt;

    /**
     * Used for setter-based filling; every String starts null and both ints start at 0.
     */
    public ReplaceOrder() {
    }

    /**
     * Getters are listed alphabetically, not in field order, and return the stored values
     * unchanged.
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

    public String getMemberid() {
        return memberid;
    }

    /**
     * Returns 0 both when the field was never set and when it was set to zero.
     */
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
     * Setters overwrite without any check, so null, empty or mismatched values are stored as
     * given.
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

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    /**
     * Takes an int, so a caller holding a long or decimal amount must narrow it first, and values
     * beyond the int range can't be stored.
     */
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
     * Quotes each String value but not the two ints, and lists all twenty-nine fields in
     * declaration order. For example, a fresh instance prints restatus='null' and paymoney=0.
     */
    @Override
    public String toString() {
        return "ReplaceOrder{" +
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
                '}';
    }

    /**
     * Twenty-seven of the twenty-nine parameters are Strings, so swapped neighbours such as
     * contact1 and contact2, or ori and dest, compile silently. The two int parameters sit at
     * positions fourteen and nineteen.
     */
    public ReplaceOrder(String restatus, String canpay, String memberid, String contact1, String datecreated, String round, String contact2, String datereturn, String destcn, String payid, String oriapcn, String ori, String psgnum, int paymoney, String dest, String destapcn, String oid, String contact_phone1, int notpaymoney, String contact_phone2, String psgname, String datetravel, String oricn, String flightno, String status, String seats, String cur, String currency, String tt) {
        this.restatus = restatus;
        this.canpay = canpay;
        this.memberid = memberid;
        this.contact1 = contact1;
        this.datecreated = datecreated;
        this.round = round;
        this.contact2 = contact2;
        this.datereturn = datereturn;
        this.destcn = destcn;
        this.payid = payid;
        this.oriapcn = oriapcn;
        this.ori = ori;
        this.psgnum = psgnum;
        this.paymoney = paymoney;
        this.dest = dest;
        this.destapcn = destapcn;
        this.oid = oid;
        this.contact_phone1 = contact_phone1;
        this.notpaymoney = notpaymoney;
        this.contact_phone2 = contact_phone2;
        this.psgname = psgname;
        this.datetravel = datetravel;
        this.oricn = oricn;
        this.flightno = flightno;
        this.status = status;
        this.seats = seats;
        this.cur = cur;
        this.currency = currency;
        this.tt = tt;
    }
}
