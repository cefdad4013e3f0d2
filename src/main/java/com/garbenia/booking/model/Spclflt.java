/*
 * Describes one special-baggage service request for one flight segment, as fields filled through
 * setters and read back by getters. Records of this type are gathered in a list inside
 * TeshuFlight, which repeats the passenger name and ID fields at its own level. Nothing here
 * checks codes such as the approval status or wheelchair type, and no field depends on another, so
 * keeping them consistent is up to the caller. The class is Serializable, so its field set forms
 * part of any serialized form.
 */
package com.garbenia.booking.model;

import java.io.Serializable;

/*
* 特殊行李 数据表
* */
public class Spclflt implements Serializable {
    /**
     * Fixed so that instances serialized before a field change can still be read; changing this
     * number makes older serialized data fail to deserialize, while adding a field keeps it
     * readable, with that field left null.
     */
    private static final long serialVersionUID = 5543213704964750321L;
    private String carrier;//特殊行李服务承运人○
    private String flightno;//航班号○
    private String aircafttype;//机型
    /**
     * Each airport appears twice, as dest/destapt and ori/oriapt, and the two fields of a pair are
     * never linked.
     */
    private String dest;//到达机场
    private String destapt;
    private String ori;//始发机场
    private String oriapt;
    private String datedeparture;//起飞日期
    /**
     * Both flightno and dcsflightid hold a flight number; the class keeps them apart and never
     * copies one into the other.
     */
    private String dcsflightid;//航班号(DCS)○
    private String ticketno;//客票号
    /**
     * Nothing here moves the value from 0 to 1; only setApplystatus changes it, and any other
     * string, or null, is kept without a check.
     */
    private String applystatus;//审批状态 值为：0申请中；1已同意
    private String orderid;//订单号
    private String applyseqno;//申复请求序号
    /**
     * The W1 to W6 codes listed below are not enforced; setWheelchairtype accepts any string.
     */
    private String wheelchairtype;//轮椅类型:值定义： W1人工推行轮椅；
//	W2自驱型单引擎电动轮椅；
//	W3干电池电动轮椅；
//	W4湿电池电动轮椅；
//	W5不可拆卸湿电池电动轮椅；
//	W6手提式轮椅。
    /*以下为审批状态为0，申请中数据*/
    private String applyreason;//申复请求原因
    private String psgname;//旅客姓名
    private String psgid;//旅客序号
    private String psgidtype;//证件号码类型
    private String psgtype;//乘客类型
    private String psgidno;//旅客证件号码
    /**
     * status is a separate field from applystatus; the two are never synchronised, so a record can
     * hold different values in each.
     */
    private String status;//申请状态
    /**
     * The companion name and companion ticket number are independent fields; either can be set
     * without the other.
     */
    private String accmpnyname;// 陪护人姓名
    private String accmpnyticketno;//陪护人客票号

    public String getAccmpnyname() {
        return accmpnyname;
    }

    public String getAccmpnyticketno() {
        return accmpnyticketno;
    }

    public String getAircafttype() {
        return aircafttype;
    }

    public String getApplyreason() {
        return applyreason;
    }

    public String getApplyseqno() {
        return applyseqno;
    }

    public String getApplystatus() {
        return applystatus;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDatedeparture() {
        return datedeparture;
    }

    public String getDcsflightid() {
        return dcsflightid;
    }

    public String getDest() {
        return dest;
    }

    public String getDestapt() {
        return destapt;
    }

    public String getFlightno() {
        return flightno;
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

    public String getPsgid() {
        return psgid;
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

    public String getPsgtype() {
        return psgtype;
    }

    public String getStatus() {
        return status;
    }

    public String getTicketno() {
        return ticketno;
    }

    public String getWheelchairtype() {
        return wheelchairtype;
    }

    public void setAccmpnyname(String accmpnyname) {
        this.accmpnyname = accmpnyname;
    }

    public void setAccmpnyticketno(String accmpnyticketno) {
        this.accmpnyticketno = accmpnyticketno;
    }

    public void setAircafttype(String aircafttype) {
        this.aircafttype = aircafttype;
    }

    public void setApplyreason(String applyreason) {
        this.applyreason = applyreason;
    }

    public void setApplyseqno(String applyseqno) {
        this.applyseqno = applyseqno;
    }

    public void setApplystatus(String applystatus) {
        this.applystatus = applystatus;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDatedeparture(String datedeparture) {
        this.datedeparture = datedeparture;
    }

    public void setDcsflightid(String dcsflightid) {
        this.dcsflightid = dcsflightid;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDestapt(String destapt) {
        this.destapt = destapt;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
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

    public void setPsgid(String psgid) {
        this.psgid = psgid;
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

    public void setPsgtype(String psgtype) {
        this.psgtype = psgtype;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    public void setWheelchairtype(String wheelchairtype) {
        this.wheelchairtype = wheelchairtype;
    }
}
