package com.garbenia.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * An extra service (baggage, insurance, ...) of a flight, and a passenger's pick of one. Gson
 * fills it from an order's service lists and writes it into the passenger's service list of
 * ChangePsg. Serializable so that a Passenger parcel can carry its services.
 */
public class Service implements Serializable {
    private String code;
    private String name;
    private String desc;
    private String price;
    private String flightno;
    private String parentcode;
    private String value;
    private List<Service> detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFlightno() {
        return flightno;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public String getParentcode() {
        return parentcode;
    }

    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Service> getDetail() {
        return detail;
    }

    public void setDetail(List<Service> detail) {
        this.detail = detail;
    }
}
