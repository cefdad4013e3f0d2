/*
 * Holds twenty-five String values, each with one plain getter and setter, and uses only the
 * implicit constructor; nothing is parsed or checked, so every field is null until set.
 */
package com.garbenia.booking.model;

/**
 * equals, hashCode and toString come from Object, so two instances holding the same values compare
 * unequal, and printing one shows the class name plus a hash.
 */
public class FlightsInfo {
    private String carrier;
    /**
     * Times, dates, availability and status are stored as given text with no format enforced, so
     * comparing or sorting them needs parsing by the caller.
     */
    private String departuretime;
    private String availability;
    private String orien;
    private String oricity;
    private String farebasis;
    private String dest;
    private String destcode;
    private String ori;
    private String flightdate;
    /**
     * The accessors getBaggageweifth and setBaggageweifth match this field's spelling exactly;
     * renaming the field alone leaves those method names unchanged.
     */
    private String baggageweifth;
    /**
     * This is named flightno here but fltno in FlightsBean and FlightInfo, so mapping between
     * these types must pair the names explicitly.
     */
    private String flightno;
    /**
     * The accessors keep this exact spelling, getAircafttype and setAircafttype, so a search for
     * aircrafttype, the spelling used in FlightsBean and FlightInfo, will not find them.
     */
    private String aircafttype;
    private String servicetype;
    private String oriairen;
    private String desten;
    private String destcityen;
    private String destair;
    private String oricode;
    private String status;
    private String destcity;
    private String destairen;
    private String arrivaltime;
    private String oriair;
    private String oricityen;

    public String getAircafttype() {
        return aircafttype;
    }

    public String getArrivaltime() {
        return arrivaltime;
    }

    public String getAvailability() {
        return availability;
    }

    public String getBaggageweifth() {
        return baggageweifth;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDeparturetime() {
        return departuretime;
    }

    public String getDest() {
        return dest;
    }

    public String getDestair() {
        return destair;
    }

    public String getDestairen() {
        return destairen;
    }

    public String getDestcity() {
        return destcity;
    }

    public String getDestcityen() {
        return destcityen;
    }

    public String getDestcode() {
        return destcode;
    }

    public String getDesten() {
        return desten;
    }

    public String getFarebasis() {
        return farebasis;
    }

    public String getFlightdate() {
        return flightdate;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getOri() {
        return ori;
    }

    public String getOriair() {
        return oriair;
    }

    public String getOriairen() {
        return oriairen;
    }

    public String getOricity() {
        return oricity;
    }

    public String getOricityen() {
        return oricityen;
    }

    public String getOricode() {
        return oricode;
    }

    public String getOrien() {
        return orien;
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each setter stores its argument as is, null included, and returns void, so calls cannot be
     * chained.
     */
    public void setAircafttype(String aircafttype) {
        this.aircafttype = aircafttype;
    }

    public void setArrivaltime(String arrivaltime) {
        this.arrivaltime = arrivaltime;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setBaggageweifth(String baggageweifth) {
        this.baggageweifth = baggageweifth;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeparturetime(String departuretime) {
        this.departuretime = departuretime;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDestair(String destair) {
        this.destair = destair;
    }

    public void setDestairen(String destairen) {
        this.destairen = destairen;
    }

    public void setDestcity(String destcity) {
        this.destcity = destcity;
    }

    public void setDestcityen(String destcityen) {
        this.destcityen = destcityen;
    }

    public void setDestcode(String destcode) {
        this.destcode = destcode;
    }

    public void setDesten(String desten) {
        this.desten = desten;
    }

    public void setFarebasis(String farebasis) {
        this.farebasis = farebasis;
    }

    public void setFlightdate(String flightdate) {
        this.flightdate = flightdate;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setOriair(String oriair) {
        this.oriair = oriair;
    }

    public void setOriairen(String oriairen) {
        this.oriairen = oriairen;
    }

    public void setOricity(String oricity) {
        this.oricity = oricity;
    }

    public void setOricityen(String oricityen) {
        this.oricityen = oricityen;
    }

    public void setOricode(String oricode) {
        this.oricode = oricode;
    }

    public void setOrien(String orien) {
        this.orien = orien;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
