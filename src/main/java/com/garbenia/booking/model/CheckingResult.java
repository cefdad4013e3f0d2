/*
 * Carries fourteen string values for one result record, named eno, sno, dest, gate, btt and so on,
 * each with a getter and setter. Instances are either created empty and populated by setters or
 * created whole through the fourteen-argument constructor, and toString prints every field in
 * declaration order.
 */
package com.garbenia.booking.model;

public class CheckingResult {
    /**
     * All values are plain strings, code included, so no field is parsed or checked here; null and
     * empty values pass through unchanged.
     */
    private String eno;
    private String sno;
    private String dest;
    private String bno;
    private String py;
    private String pn;
    private String code;
    private String fd;
    private String fno;
    private String ori;
    private String fc;
    private String bt;
    private String gate;
    private String btt;

    public String getBno() {
        return bno;
    }

    public String getBt() {
        return bt;
    }

    public String getBtt() {
        return btt;
    }

    public String getCode() {
        return code;
    }

    public String getDest() {
        return dest;
    }

    public String getEno() {
        return eno;
    }

    public String getFc() {
        return fc;
    }

    public String getFd() {
        return fd;
    }

    public String getFno() {
        return fno;
    }

    public String getGate() {
        return gate;
    }

    public String getOri() {
        return ori;
    }

    public String getPn() {
        return pn;
    }

    public String getPy() {
        return py;
    }

    public String getSno() {
        return sno;
    }

    public void setBno(String bno) {
        this.bno = bno;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public void setBtt(String btt) {
        this.btt = btt;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setEno(String eno) {
        this.eno = eno;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public void setFno(String fno) {
        this.fno = fno;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty string shows as '' and a null shows
        // as 'null', which keeps the two apart in the output.
        return "CheckingResult{" +
                "eno='" + eno + '\'' +
                ", sno='" + sno + '\'' +
                ", dest='" + dest + '\'' +
                ", bno='" + bno + '\'' +
                ", py='" + py + '\'' +
                ", pn='" + pn + '\'' +
                ", code='" + code + '\'' +
                ", fd='" + fd + '\'' +
                ", fno='" + fno + '\'' +
                ", ori='" + ori + '\'' +
                ", fc='" + fc + '\'' +
                ", bt='" + bt + '\'' +
                ", gate='" + gate + '\'' +
                ", btt='" + btt + '\'' +
                '}';
    }

    /**
     * Arguments are assigned in the same order as the fields are declared; since all fourteen are
     * String, a misordered call still compiles and silently stores values in the wrong fields.
     */
    public CheckingResult(String eno, String sno, String dest, String bno, String py, String pn, String code, String fd, String fno, String ori, String fc, String bt, String gate, String btt) {
        this.eno = eno;
        this.sno = sno;
        this.dest = dest;
        this.bno = bno;
        this.py = py;
        this.pn = pn;
        this.code = code;
        this.fd = fd;
        this.fno = fno;
        this.ori = ori;
        this.fc = fc;
        this.bt = bt;
        this.gate = gate;
        this.btt = btt;
    }
    /**
     * Leaves all fields null; they are filled afterwards through the setters.
     */
    public CheckingResult() {
    }
}
