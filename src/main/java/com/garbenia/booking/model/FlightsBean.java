/*
 * Carries one flight's details as thirty-one String fields with plain accessors and no validation
 * or conversion. An instance can be filled field by field after the no-argument constructor, or
 * all at once through the thirty-argument constructor, whose parameters follow the field
 * declaration order. toString prints those same thirty fields in that order. selectFlightNo is set
 * only through its own setter and appears in neither the constructor nor toString.
 */
package com.garbenia.booking.model;

public class FlightsBean {


    /**
     * This field is declared apart from the others and left out of the full constructor and
     * toString, so it stays null unless setSelectFlightNo is called, and it never shows in printed
     * output.
     */
    private String selectFlightNo;

    public String getSelectFlightNo() {
        return selectFlightNo;
    }

    public void setSelectFlightNo(String selectFlightNo) {
        this.selectFlightNo = selectFlightNo;
    }

    /**
     * The thirty fields from here through oritime are declared in the same order that the full
     * constructor takes its parameters and toString prints them. Keeping the three lists in step
     * lets a constructor call be checked against this list.
     */
    private String fltdate;
    private String stoparrtime;
    private String oriapcn;
    private String ori;
    private String stops;
    private String stoptem;
    private String usestatus;
    private String destapcn;
    /**
     * stopair and stopaircn are separate fields with their own accessors; setting one leaves the
     * other unchanged.
     */
    private String stopair;
    private String fltno;
    private String oritem;
    private String oricn;
    private String meal;
    private String stopdeptime;
    private String aircrafttype;
    private String stopportcn;
    private String productcode;
    private String destcn;
    private String farebasis;
    private String desttime;
    private String chg;
    /**
     * product and service are single strings here, while FlightInfo keeps products and services as
     * lists, so moving data between the two types needs an explicit conversion.
     */
    private String product;
    private String num;
    private String dest;
    private String tourcode;
    private String service;
    private String sercicetype;
    private String stopaircn;
    private String desttem;

    private String oritime;

    /**
     * Java drops the implicit default constructor once the thirty-argument one below exists, so
     * this empty one keeps new FlightsBean() available; every field then starts null.
     */
    public FlightsBean() {
    }

    public String getAircrafttype() {
        return aircrafttype;
    }

    public String getChg() {
        return chg;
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

    public String getDesttem() {
        return desttem;
    }

    /**
     * This field is spelled desttime, with two t's, whereas FlightInfo uses destime, so code
     * copying between the two classes must pair these accessors by hand.
     */
    public String getDesttime() {
        return desttime;
    }

    public String getFarebasis() {
        return farebasis;
    }

    public String getFltdate() {
        return fltdate;
    }

    public String getFltno() {
        return fltno;
    }

    public String getMeal() {
        return meal;
    }

    public String getNum() {
        return num;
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

    public String getOritem() {
        return oritem;
    }

    public String getOritime() {
        return oritime;
    }

    public String getProduct() {
        return product;
    }

    public String getProductcode() {
        return productcode;
    }

    public String getSercicetype() {
        return sercicetype;
    }

    public String getService() {
        return service;
    }

    public String getStopair() {
        return stopair;
    }

    public String getStopaircn() {
        return stopaircn;
    }

    public String getStoparrtime() {
        return stoparrtime;
    }

    public String getStopdeptime() {
        return stopdeptime;
    }

    public String getStopportcn() {
        return stopportcn;
    }

    public String getStops() {
        return stops;
    }

    public String getStoptem() {
        return stoptem;
    }

    public String getTourcode() {
        return tourcode;
    }

    public String getUsestatus() {
        return usestatus;
    }

    public void setAircrafttype(String aircrafttype) {
        this.aircrafttype = aircrafttype;
    }

    public void setChg(String chg) {
        this.chg = chg;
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

    public void setDesttem(String desttem) {
        this.desttem = desttem;
    }

    public void setDesttime(String desttime) {
        this.desttime = desttime;
    }

    public void setFarebasis(String farebasis) {
        this.farebasis = farebasis;
    }

    public void setFltdate(String fltdate) {
        this.fltdate = fltdate;
    }

    public void setFltno(String fltno) {
        this.fltno = fltno;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public void setNum(String num) {
        this.num = num;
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

    public void setOritem(String oritem) {
        this.oritem = oritem;
    }

    public void setOritime(String oritime) {
        this.oritime = oritime;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public void setSercicetype(String sercicetype) {
        this.sercicetype = sercicetype;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStopair(String stopair) {
        this.stopair = stopair;
    }

    public void setStopaircn(String stopaircn) {
        this.stopaircn = stopaircn;
    }

    public void setStoparrtime(String stoparrtime) {
        this.stoparrtime = stoparrtime;
    }

    public void setStopdeptime(String stopdeptime) {
        this.stopdeptime = stopdeptime;
    }

    public void setStopportcn(String stopportcn) {
        this.stopportcn = stopportcn;
    }

    public void setStops(String stops) {
        this.stops = stops;
    }

    public void setStoptem(String stoptem) {
        this.stoptem = stoptem;
    }

    public void setTourcode(String tourcode) {
        this.tourcode = tourcode;
    }

    public void setUsestatus(String usestatus) {
        this.usestatus = usestatus;
    }

    /**
     * Builds a name='value' list of the thirty fields, without selectFlightNo. String
     * concatenation turns a null field into the text null, so an unset fltno prints as
     * fltno='null', which looks the same as a field really holding that four-letter text.
     */
    @Override
    public String toString() {
        return "FlightsBean{" +
                "fltdate='" + fltdate + '\'' +
                ", stoparrtime='" + stoparrtime + '\'' +
                ", oriapcn='" + oriapcn + '\'' +
                ", ori='" + ori + '\'' +
                ", stops='" + stops + '\'' +
                ", stoptem='" + stoptem + '\'' +
                ", usestatus='" + usestatus + '\'' +
                ", destapcn='" + destapcn + '\'' +
                ", stopair='" + stopair + '\'' +
                ", fltno='" + fltno + '\'' +
                ", oritem='" + oritem + '\'' +
                ", oricn='" + oricn + '\'' +
                ", meal='" + meal + '\'' +
                ", stopdeptime='" + stopdeptime + '\'' +
                ", aircrafttype='" + aircrafttype + '\'' +
                ", stopportcn='" + stopportcn + '\'' +
                ", productcode='" + productcode + '\'' +
                ", destcn='" + destcn + '\'' +
                ", farebasis='" + farebasis + '\'' +
                ", desttime='" + desttime + '\'' +
                ", chg='" + chg + '\'' +
                ", product='" + product + '\'' +
                ", num='" + num + '\'' +
                ", dest='" + dest + '\'' +
                ", tourcode='" + tourcode + '\'' +
                ", service='" + service + '\'' +
                ", sercicetype='" + sercicetype + '\'' +
                ", stopaircn='" + stopaircn + '\'' +
                ", desttem='" + desttem + '\'' +
                ", oritime='" + oritime + '\'' +
                '}';
    }

    /**
     * All thirty parameters are String, so the compiler cannot catch arguments given in the wrong
     * order. For example, passing ori and dest swapped at positions 4 and 24 builds without error
     * but stores each value in the other's field. Each parameter is assigned as given, with no
     * null check or trimming, and selectFlightNo is left null.
     */
    public FlightsBean(String fltdate, String stoparrtime, String oriapcn, String ori, String stops, String stoptem, String usestatus, String destapcn, String stopair, String fltno, String oritem, String oricn, String meal, String stopdeptime, String aircrafttype, String stopportcn, String productcode, String destcn, String farebasis, String desttime, String chg, String product, String num, String dest, String tourcode, String service, String sercicetype, String stopaircn, String desttem, String oritime) {
        this.fltdate = fltdate;
        this.stoparrtime = stoparrtime;
        this.oriapcn = oriapcn;
        this.ori = ori;
        this.stops = stops;
        this.stoptem = stoptem;
        this.usestatus = usestatus;
        this.destapcn = destapcn;
        this.stopair = stopair;
        this.fltno = fltno;
        this.oritem = oritem;
        this.oricn = oricn;
        this.meal = meal;
        this.stopdeptime = stopdeptime;
        this.aircrafttype = aircrafttype;
        this.stopportcn = stopportcn;
        this.productcode = productcode;
        this.destcn = destcn;
        this.farebasis = farebasis;
        this.desttime = desttime;
        this.chg = chg;
        this.product = product;
        this.num = num;
        this.dest = dest;
        this.tourcode = tourcode;
        this.service = service;
        this.sercicetype = sercicetype;
        this.stopaircn = stopaircn;
        this.desttem = desttem;
        this.oritime = oritime;
    }
}
