/*
 * Describes one service line to commit: a code, flightno, psgid and value, plus the bank, bankno
 * and bankp strings. The two-argument constructor merges an AlreadyBuyService with a
 * TripOrder_Passenger. The no-argument constructor leaves every field null for the setters to
 * fill.
 */
package com.garbenia.booking.model.choose;

import com.garbenia.booking.model.additional.AlreadyBuyService;
import com.garbenia.booking.model.additional.TripOrder_Passenger;

public class CommitService {
    private String code;

    private String flightno;

    private String psgid;

    private String value;

    private String bank;

    private String bankno;

    private String bankp;

    public String getBank() {
        return bank;
    }

    public String getBankno() {
        return bankno;
    }

    public String getBankp() {
        return bankp;
    }

    public String getCode() {
        return code;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getPsgid() {
        return psgid;
    }

    public String getValue() {
        return value;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public void setBankp(String bankp) {
        this.bankp = bankp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlightno(String flightno) {
        this.flightno = flightno;
    }

    public void setPsgid(String psgid) {
        this.psgid = psgid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Takes code, flightno, psgid and value from the service record, reading flightno from
     * getFltno and value from getAmount. The three bank fields come from the passenger instead.
     * Both arguments are dereferenced, so a null in either throws NullPointerException. The
     * passenger's own id is not read, so psgid reflects only the service record.
     */
    public CommitService(AlreadyBuyService alreadyBuyService, TripOrder_Passenger passenger) {
        this.code = alreadyBuyService.getCode();
        this.flightno = alreadyBuyService.getFltno();
        this.psgid = alreadyBuyService.getPsgid();
        this.value = alreadyBuyService.getAmount();
        this.bank = passenger.getBank();
        this.bankno = passenger.getBankno();
        this.bankp = passenger.getBankp();
    }

    /**
     * Leaves all seven fields null; each one is set only through its setter.
     */
    public CommitService() {

    }
}
