/*
 * Carries nine descriptive String properties, each with a plain getter and setter, and relies on
 * Java's default constructor, so every field is null until its setter runs. It declares no equals,
 * hashCode or toString, so instances compare by identity and print with the default Object text.
 */
package com.garbenia.booking.model;

public class GateWay {
    private String gatewaylimiturl;

    private String gatewaylogourl;

    private String gatewayname;

    private String gatewayno;

    private String gatewayprovider;

    private String gatewayprovidername;

    private String gatewayremark;

    private String gatewaytype;

    /**
     * showsort is text, so sorting on it directly compares characters. "10" comes before "9"
     * unless the values are parsed as numbers first, and a value that is not a number fails that
     * parse.
     */
    private String showsort;

    public String getGatewaylimiturl() {
        return gatewaylimiturl;
    }

    public String getGatewaylogourl() {
        return gatewaylogourl;
    }

    public String getGatewayname() {
        return gatewayname;
    }

    public String getGatewayno() {
        return gatewayno;
    }

    public String getGatewayprovider() {
        return gatewayprovider;
    }

    public String getGatewayprovidername() {
        return gatewayprovidername;
    }

    public String getGatewayremark() {
        return gatewayremark;
    }

    public String getGatewaytype() {
        return gatewaytype;
    }

    public String getShowsort() {
        return showsort;
    }

    public void setGatewaylimiturl(String gatewaylimiturl) {
        this.gatewaylimiturl = gatewaylimiturl;
    }

    public void setGatewaylogourl(String gatewaylogourl) {
        this.gatewaylogourl = gatewaylogourl;
    }

    public void setGatewayname(String gatewayname) {
        this.gatewayname = gatewayname;
    }

    public void setGatewayno(String gatewayno) {
        this.gatewayno = gatewayno;
    }

    public void setGatewayprovider(String gatewayprovider) {
        this.gatewayprovider = gatewayprovider;
    }

    public void setGatewayprovidername(String gatewayprovidername) {
        this.gatewayprovidername = gatewayprovidername;
    }

    public void setGatewayremark(String gatewayremark) {
        this.gatewayremark = gatewayremark;
    }

    public void setGatewaytype(String gatewaytype) {
        this.gatewaytype = gatewaytype;
    }

    public void setShowsort(String showsort) {
        this.showsort = showsort;
    }
}
