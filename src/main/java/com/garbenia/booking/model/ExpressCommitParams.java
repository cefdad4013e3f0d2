/*
 * Holds seven strings and a list of strings named psgs, each reachable through a getter and
 * setter, with only the implicit no-argument constructor, so all fields start null. The psgs list
 * is kept by reference, so later edits to the list passed to setPsgs are visible through getPsgs.
 */
package com.garbenia.booking.model;

import java.util.List;

public class ExpressCommitParams {
    private String contact;
    private String cta;
    private String ctp;
    private String ctr;
    private String expSth;
    private String othSth;
    private List<String> psgs;

    /**
     * randomStr is stored exactly as given; nothing here generates or checks it.
     */
    private String randomStr;

    public String getContact() {
        return contact;
    }

    public String getCta() {
        return cta;
    }

    public String getCtp() {
        return ctp;
    }

    public String getCtr() {
        return ctr;
    }

    public String getExpSth() {
        return expSth;
    }

    public String getOthSth() {
        return othSth;
    }

    public List<String> getPsgs() {
        return psgs;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setCtr(String ctr) {
        this.ctr = ctr;
    }

    public void setExpSth(String expSth) {
        this.expSth = expSth;
    }

    public void setOthSth(String othSth) {
        this.othSth = othSth;
    }

    public void setPsgs(List<String> psgs) {
        this.psgs = psgs;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }
}
