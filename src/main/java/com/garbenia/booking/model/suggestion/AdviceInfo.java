/*
 * Holds one feedback record as seventeen fields: two ints, CTID and DTID, and fifteen strings for
 * contact details, message text and five attachment slots. Values come in through a single
 * all-arguments constructor and can be replaced later with setters. toString prints every field.
 * Its fields are a subset of ComplaintInfo's; PraiseInfo lacks three of them, ODP, SDP and FDP.
 */
package com.garbenia.booking.model.suggestion;

/**
 * 反馈建议
 */
public class AdviceInfo {
    /**
     * A primitive int, so it can never be null. It holds whatever the constructor or setter
     * supplied, and no range is checked.
     */
    private int CTID;
    private String CName;
    private int DTID;
    private String DTNuber;
    private String FName;
    /**
     * Kept as a string, so no date format is parsed or checked here.
     */
    private String FDate;
    private String PhoneNo;
    private String EMail;
    private String ODP;
    private String SDP;
    private String FDP;
    private String Message;
    /**
     * The five attachment fields are independent slots with no count or order enforced. Any of
     * them may be null while a later one is set.
     */
    private String Attachment_1;
    private String Attachment_2;
    private String Attachment_3;
    private String Attachment_4;
    private String Attachment_5;

    /**
     * Takes all seventeen values positionally, fifteen of them strings. Two adjacent string
     * arguments passed in the wrong order compile and are stored under the wrong fields without
     * error. No argument is checked, so nulls are stored as given.
     */
    public AdviceInfo(int CTID, String CName, int DTID, String DTNuber, String FName, String FDate, String phoneNo, String EMail, String ODP, String SDP, String FDP, String message, String attachment_1, String attachment_2, String attachment_3, String attachment_4, String attachment_5) {
        this.CTID = CTID;
        this.CName = CName;
        this.DTID = DTID;
        this.DTNuber = DTNuber;
        this.FName = FName;
        this.FDate = FDate;
        // Assignments without this work only because the parameter names differ in case from the
        // fields, for example phoneNo versus PhoneNo. Renaming such a parameter to match its field
        // exactly would turn the line into a self-assignment and leave the field null.
        PhoneNo = phoneNo;
        this.EMail = EMail;
        this.ODP = ODP;
        this.SDP = SDP;
        this.FDP = FDP;
        Message = message;
        Attachment_1 = attachment_1;
        Attachment_2 = attachment_2;
        Attachment_3 = attachment_3;
        Attachment_4 = attachment_4;
        Attachment_5 = attachment_5;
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

    public String getEMail() {
        return EMail;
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

    public void setEMail(String EMail) {
        this.EMail = EMail;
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
     * Builds one line listing all fields in declaration order, with string values in single quotes
     * and the two ints bare. A null string prints as 'null', so CName null gives CName='null',
     * which cannot be told apart from the text null. Contact fields such as PhoneNo and EMail
     * appear in full in the output.
     */
    @Override
    public String toString() {
        return "AdviceInfo{" +
                "CTID=" + CTID +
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
                ", Attachment_1='" + Attachment_1 + '\'' +
                ", Attachment_2='" + Attachment_2 + '\'' +
                ", Attachment_3='" + Attachment_3 + '\'' +
                ", Attachment_4='" + Attachment_4 + '\'' +
                ", Attachment_5='" + Attachment_5 + '\'' +
                '}';
    }
}
