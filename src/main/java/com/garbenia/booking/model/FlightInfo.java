/*
 * Holds one flight record as mutable fields with plain getters and setters, and lets it cross
 * Android component boundaries through a Parcel. Only the fifteen String fields from fltno through
 * fare03tax are written and read, in one fixed order shared by writeToParcel and
 * CREATOR.createFromParcel. After that round trip, every other field comes back as 0, as null, or,
 * for services, as a fresh empty list. Prices and taxes are ints, fares and fare taxes are
 * Strings, and the product and service lists are stored and returned by reference. No accessor
 * checks or converts a value.
 */
package com.garbenia.booking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Parcelable requires the class to expose the public static CREATOR field below,
 * which Android looks up by that exact name when unparceling.
 */
public class FlightInfo implements Parcelable {
    private  String fltno;//航班号
    private String DATEDEPARTURE;//航班日期
    private String ori;//出发地
    private String oricn;
    private String dest;//到达地机场
    private String destcn;//到达机场
    private String oritime;//出发时间
    private String destime;//到达时间
    private String aircrafttype; //飞机型号
    /**
     * These three taxes and the three prices further down are int, so an instance that never had
     * them set, or one rebuilt from a Parcel, reports 0 rather than null.
     */
    private int adttax;//成人税费
    private int chdtax;//儿童税费
    private int inftax;//婴儿税费
    /**
     * Fares and fare taxes are text, unlike the int taxes above. Nothing here parses them, so a
     * caller doing arithmetic must convert them and handle null first.
     */
    private String fare01;//经济舱
    private String fare01tax;//经济舱税费
    private String fare02;//高端经济舱
    private String fare02tax;//高端经济舱税费
    private  String fare03;//高端客舱
    private String fare03tax;//高端客舱税费
    private String fltdate;//日期
    /**
     * The three product lists start as null and never enter the Parcel, so code that walks them
     * must check for null, above all on an instance made by CREATOR.
     */
    private List<Product> product01;//经济舱标准
    private List<Product> product02;//高端经济舱标准
    private List<Product> product03;
    private int adtprice;//成人票价
    private int chdprice;
    private int infprice;
    /**
     * This is the only field given a value at construction, so a new or unparceled instance
     * returns an empty list here until setServices replaces it.
     */
    private List<Service> services = new ArrayList<>();
    /**
     * These error fields are kept as given and, like fltdate above, are left out of the Parcel
     * form.
     */
    private String code;//错误代码
    private String errorcode;//错误号
    private String errordesc;//错误描述

    /**
     * From sercicetype through meal, each field is set only through its setter, and none of them
     * is written to or read from a Parcel.
     */
    private String sercicetype;
    private String desttem;//目的地温度
    private String oriapcn;//出发机场英文名称
    private String destapcn;//到达机场英文名称
    private String oritem;
    private String stopportcn;//停靠机场(中文)
    private String stopaircn;//停靠航班(中文)
    private String stoparrtime;//停靠到达时间
    private String stopdeptime;//停靠出发时间
    private String stoptem;//停靠温度
    private String stops;//停靠次数
    private String num;//航程段(1/2/3/4....)
    private String meal;//是否有餐食


    public int getAdtprice() {
        return adtprice;
    }

    public int getAdttax() {
        return adttax;
    }

    public String getAircrafttype() {
        return aircrafttype;
    }

    public int getChdprice() {
        return chdprice;
    }

    public int getChdtax() {
        return chdtax;
    }

    public String getCode() {
        return code;
    }

    public String getDATEDEPARTURE() {
        return DATEDEPARTURE;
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

    public String getDestime() {
        return destime;
    }

    public String getDesttem() {
        return desttem;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public String getFare01() {
        return fare01;
    }

    public String getFare01tax() {
        return fare01tax;
    }

    public String getFare02() {
        return fare02;
    }

    public String getFare02tax() {
        return fare02tax;
    }

    public String getFare03() {
        return fare03;
    }

    public String getFare03tax() {
        return fare03tax;
    }

    public String getFltdate() {
        return fltdate;
    }

    public String getFltno() {
        return fltno;
    }

    public int getInfprice() {
        return infprice;
    }

    public int getInftax() {
        return inftax;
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

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this object.
     */
    public List<Product> getProduct01() {
        return product01;
    }

    public List<Product> getProduct02() {
        return product02;
    }

    public List<Product> getProduct03() {
        return product03;
    }

    public String getSercicetype() {
        return sercicetype;
    }

    public List<Service> getServices() {
        return services;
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

    public void setAdtprice(int adtprice) {
        this.adtprice = adtprice;
    }

    public void setAdttax(int adttax) {
        this.adttax = adttax;
    }

    public void setAircrafttype(String aircrafttype) {
        this.aircrafttype = aircrafttype;
    }

    public void setChdprice(int chdprice) {
        this.chdprice = chdprice;
    }

    public void setChdtax(int chdtax) {
        this.chdtax = chdtax;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDATEDEPARTURE(String DATEDEPARTURE) {
        this.DATEDEPARTURE = DATEDEPARTURE;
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

    public void setDestime(String destime) {
        this.destime = destime;
    }

    public void setDesttem(String desttem) {
        this.desttem = desttem;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrordesc(String errordesc) {
        this.errordesc = errordesc;
    }

    public void setFare01(String fare01) {
        this.fare01 = fare01;
    }

    public void setFare01tax(String fare01tax) {
        this.fare01tax = fare01tax;
    }

    public void setFare02(String fare02) {
        this.fare02 = fare02;
    }

    public void setFare02tax(String fare02tax) {
        this.fare02tax = fare02tax;
    }

    public void setFare03(String fare03) {
        this.fare03 = fare03;
    }

    public void setFare03tax(String fare03tax) {
        this.fare03tax = fare03tax;
    }

    public void setFltdate(String fltdate) {
        this.fltdate = fltdate;
    }

    public void setFltno(String fltno) {
        this.fltno = fltno;
    }

    public void setInfprice(int infprice) {
        this.infprice = infprice;
    }

    public void setInftax(int inftax) {
        this.inftax = inftax;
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

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getProduct01.
     */
    public void setProduct01(List<Product> product01) {
        this.product01 = product01;
    }

    public void setProduct02(List<Product> product02) {
        this.product02 = product02;
    }

    public void setProduct03(List<Product> product03) {
        this.product03 = product03;
    }

    public void setSercicetype(String sercicetype) {
        this.sercicetype = sercicetype;
    }

    /**
     * Replaces the initial empty list outright; passing null makes getServices return null from
     * then on.
     */
    public void setServices(List<Service> services) {
        this.services = services;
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

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors, which fits because only strings
        // are written.
        return 0;
    }

    /**
     * Writes fifteen strings in a fixed order and ignores the flags argument i. createFromParcel
     * must read the same fields in the same order. Adding, dropping or moving one field here
     * without the matching change there shifts every later value into the wrong field: if
     * aircrafttype were no longer written, the reader would put fare01's value into aircrafttype.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(fltno);//航班号
        dest.writeString(DATEDEPARTURE);//航班日期
        dest.writeString(ori);//出发地
        dest.writeString(oricn);//出发地中文名称
        // this. is needed because the Parcel parameter is also named dest and hides the field;
        // without it the argument would be the Parcel itself, which does not compile where a
        // String is expected.
        dest.writeString(this.dest);//到达地机场
        dest.writeString(destcn);//到达机场
        dest.writeString(oritime);//出发时间
        dest.writeString(destime);//到达时间
        dest.writeString(aircrafttype); //飞机型号
        dest.writeString(fare01);//经济舱
        dest.writeString(fare01tax);//经济舱税费
        dest.writeString(fare02);//高端经济舱
        dest.writeString(fare02tax);//高端经济舱税费
        dest.writeString(fare03);//高端客舱
        dest.writeString(fare03tax);//高端客舱税费
    }
    /**
     * Android finds this field by its exact name, so it must stay public and static for that
     * lookup to work.
     */
    public static final Creator<FlightInfo> CREATOR = new Creator<FlightInfo>(){

        @Override
        public FlightInfo createFromParcel(Parcel in) {
            // Because construction goes through the no-argument constructor, any field not read
            // below keeps its default: 0 for prices and taxes, null for the other strings and the
            // product lists, and an empty list for services.
            FlightInfo flightInfo = new FlightInfo();
            // Fields are assigned directly, skipping the setters, in the order writeToParcel wrote
            // them: the first string read becomes fltno and the fifteenth becomes fare03tax.
            flightInfo.fltno = in.readString();//航班号
            flightInfo.DATEDEPARTURE = in.readString();//航班日期
            flightInfo.ori = in.readString();//出发地
            flightInfo.oricn = in.readString();//出发地中文名称
            flightInfo.dest = in.readString();//到达地机场
            flightInfo.destcn = in.readString();//到达机场
            flightInfo.oritime = in.readString();//出发时间
            flightInfo.destime = in.readString();//到达时间
            flightInfo.aircrafttype = in.readString(); //飞机型号
            flightInfo.fare01 = in.readString();//经济舱
            flightInfo.fare01tax = in.readString();//经济舱税费
            flightInfo.fare02 = in.readString();//高端经济舱
            flightInfo.fare02tax = in.readString();//高端经济舱税费
            flightInfo.fare03 = in.readString();//高端客舱
            flightInfo.fare03tax = in.readString();//高端客舱税费
            return flightInfo;
        }

        @Override
        public FlightInfo[] newArray(int size) {
            // Every slot of the returned array is null until filled.
            return new FlightInfo[size];
        }
    };
}
