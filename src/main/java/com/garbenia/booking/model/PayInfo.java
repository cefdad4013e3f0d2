/*
 * Holds the values of one payment request as seventeen String fields, each exposed by a plain
 * getter and setter. There is no declared constructor, so the default one leaves every field null
 * until a setter runs. Nothing here validates, formats or links the fields. It has no toString,
 * equals or hashCode of its own, so it prints as a class name plus hash and compares by identity.
 */
package com.garbenia.booking.model;

public class PayInfo {

    private String version;
    private String channelbuydatetime;
    private String gatewayno;
    private String subject;
    /**
     * Kept as text, so no numeric parsing, rounding or range check happens here; the exact string
     * that was set is the string returned.
     */
    private String amount;
    private String channelorderno;
    private String channelno;
    private String ordertype;
    /**
     * Both URL-named fields are plain Strings, and no parsing or encoding is done on set or get.
     */
    private String returnurl;
    private String noticeurl;
    private String dynamicparameters;
    private String cardinfo;
    /**
     * Also text, so any unit or format is left to the code that sets and reads it.
     */
    private String paytimeout;
    private String body;
    private String channelpriifno;
    private String currency;
    private String chkvalue;


    /**
     * Getters follow alphabetical order, not the field order above, and return the stored
     * reference as is.
     */
    public String getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public String getCardinfo() {
        return cardinfo;
    }

    public String getChannelbuydatetime() {
        return channelbuydatetime;
    }

    public String getChannelno() {
        return channelno;
    }

    public String getChannelorderno() {
        return channelorderno;
    }

    public String getChannelpriifno() {
        return channelpriifno;
    }

    public String getChkvalue() {
        return chkvalue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDynamicparameters() {
        return dynamicparameters;
    }

    public String getGatewayno() {
        return gatewayno;
    }

    public String getNoticeurl() {
        return noticeurl;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getPaytimeout() {
        return paytimeout;
    }

    public String getReturnurl() {
        return returnurl;
    }

    public String getSubject() {
        return subject;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Each setter overwrites without checks, and passing null clears the field back to its initial
     * state.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCardinfo(String cardinfo) {
        this.cardinfo = cardinfo;
    }

    public void setChannelbuydatetime(String channelbuydatetime) {
        this.channelbuydatetime = channelbuydatetime;
    }

    public void setChannelno(String channelno) {
        this.channelno = channelno;
    }

    public void setChannelorderno(String channelorderno) {
        this.channelorderno = channelorderno;
    }

    public void setChannelpriifno(String channelpriifno) {
        this.channelpriifno = channelpriifno;
    }

    public void setChkvalue(String chkvalue) {
        this.chkvalue = chkvalue;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDynamicparameters(String dynamicparameters) {
        this.dynamicparameters = dynamicparameters;
    }

    public void setGatewayno(String gatewayno) {
        this.gatewayno = gatewayno;
    }

    public void setNoticeurl(String noticeurl) {
        this.noticeurl = noticeurl;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public void setPaytimeout(String paytimeout) {
        this.paytimeout = paytimeout;
    }

    public void setReturnurl(String returnurl) {
        this.returnurl = returnurl;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
