/*
 * Holds one complaint record as twenty fields: three ints (FCCID, CTID and DTID) and seventeen
 * strings, including CCID, contact details, Message, Demands and five attachment slots. Values
 * arrive through a single all-arguments constructor and can be changed through setters, and
 * toString prints all of them. Its fields are those of AdviceInfo plus FCCID, CCID and Demands.
 */
package com.garbenia.booking.model.suggestion;

/**
 * 投诉class
 */
public class ComplaintInfo {
    /**
     * FCCID is an int while CCID on the next line is a String, so the two cannot be passed for one
     * another.
     */
    private int FCCID;
    private String CCID;
    private int CTID;
    private String CName;
    private int DTID;
    private String DTNuber;
    private String FName;
    /**
     * Kept as a string, so no date format is parsed or checked when it is set.
     */
    private String FDate;
    private String PhoneNo;
    private String EMail;
    private String ODP;
    private String  SDP;
    private String FDP;
    private String Message;
    private String Demands;
    private String Attachment_1;
    private String Attachment_2;
    private String Attachment_3;
    private String Attachment_4;
    private String Attachment_5;

    /**
     * Takes twenty values positionally. FCCID, CTID and DTID are ints and the rest are strings, so
     * the compiler catches a string passed in an int slot, but not two strings swapped. Every
     * assignment uses this, so a parameter renamed to match its field's exact case still assigns
     * correctly.
     */
    public ComplaintInfo(int FCCID, String CCID, int CTID, String CName, int DTID, String DTNuber, String FName, String FDate, String phoneNo, String EMail, String ODP, String SDP, String FDP, String message, String demands, String attachment_1, String attachment_2, String attachment_3, String attachment_4, String attachment_5) {
        this.FCCID = FCCID;
        this.CCID = CCID;
        this.CTID = CTID;
        this.CName = CName;
        this.DTID = DTID;
        this.DTNuber = DTNuber;
        this.FName = FName;
        this.FDate = FDate;
        this.PhoneNo = phoneNo;
        this.EMail = EMail;
        this.ODP = ODP;
        this.SDP = SDP;
        this.FDP = FDP;
        this.Message = message;
        this.Demands = demands;
        this.Attachment_1 = attachment_1;
        this.Attachment_2 = attachment_2;
        this.Attachment_3 = attachment_3;
        this.Attachment_4 = attachment_4;
        this.Attachment_5 = attachment_5;
    }

    public String getAttachment_1() {
        return Attachment_1;
    }

    public String getAttachment_2() {
        return Attachment_2;
    }

    public String getAttachment_3() {
        return Attachment_3;
    }

    public String getAttachment_4() {
        return Attachment_4;
    }

    public String getAttachment_5() {
        return Attachment_5;
    }

    public String getCCID() {
        return CCID;
    }

    public String getCName() {
        return CName;
    }

    public int getCTID() {
        return CTID;
    }

    public int getDTID() {
        return DTID;
    }

    public String getDTNuber() {
        return DTNuber;
    }

    public String getDemands() {
        return Demands;
    }

    public String getEMail() {
        return EMail;
    }

    public int getFCCID() {
        return FCCID;
    }

    public String getFDP() {
        return FDP;
    }

    public String getFDate() {
        return FDate;
    }

    public String getFName() {
        return FName;
    }

    public String getMessage() {
        return Message;
    }

    public String getODP() {
        return ODP;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getSDP() {
        return SDP;
    }

    public void setAttachment_1(String attachment_1) {
        Attachment_1 = attachment_1;
    }

    public void setAttachment_2(String attachment_2) {
        Attachment_2 = attachment_2;
    }

    public void setAttachment_3(String attachment_3) {
        Attachment_3 = attachment_3;
    }

    public void setAttachment_4(String attachment_4) {
        Attachment_4 = attachment_4;
    }

    public void setAttachment_5(String attachment_5) {
        Attachment_5 = attachment_5;
    }

    public void setCCID(String CCID) {
        this.CCID = CCID;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public void setCTID(int CTID) {
        this.CTID = CTID;
    }

    public void setDTID(int DTID) {
        this.DTID = DTID;
    }

    public void setDTNuber(String DTNuber) {
        this.DTNuber = DTNuber;
    }

    /**
     * Unlike the constructor, this setter and the others with lowercase parameters assign without
     * this. They rely on the parameter name differing in case from the field, and matching names
     * would make them self-assignments.
     */
    public void setDemands(String demands) {
        Demands = demands;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public void setFCCID(int FCCID) {
        this.FCCID = FCCID;
    }

    public void setFDP(String FDP) {
        this.FDP = FDP;
    }

    public void setFDate(String FDate) {
        this.FDate = FDate;
    }

    public void setFName(String FName) {
        this.FName = FName;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setODP(String ODP) {
        this.ODP = ODP;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setSDP(String SDP) {
        this.SDP = SDP;
    }

    /**
     * The output opens with {/FCCID followed directly by the number, with no class name or equals
     * sign. So FCCID 7 and CCID A1 start as {/FCCID7, CCID='A1'. Every other field follows as
     * name=value in declaration order, strings in single quotes and ints bare. A null string
     * prints as 'null', and PhoneNo and EMail are included in full.
     */
    @Override
    public String toString() {
        return "{/FCCID" + FCCID +
                ", CCID='" + CCID + '\'' +
                ", CTID=" + CTID +
                ", CName='" + CName + '\'' +
                ", DTID=" + DTID +
                ", DTNuber='" + DTNuber + '\'' +
                ", FName='" + FName + '\'' +
                ", FDate='" + FDate + '\'' +
                ", PhoneNo='" + PhoneNo + '\'' +
                ", EMail='" + EMail + '\'' +
                ", ODP='" + ODP + '\'' +
                ", SDP='" + SDP + '\'' +
                ", FDP='" + FDP + '\'' +
                ", Message='" + Message + '\'' +
                ", Demands='" + Demands + '\'' +
                ", Attachment_1='" + Attachment_1 + '\'' +
                ", Attachment_2='" + Attachment_2 + '\'' +
                ", Attachment_3='" + Attachment_3 + '\'' +
                ", Attachment_4='" + Attachment_4 + '\'' +
                ", Attachment_5='" + Attachment_5 + '\'' +
                '}';
    }
}
