/*
 * Holds one praise record as fifteen fields: CTID and DTID as ints, and thirteen strings covering
 * contact details, Message, Demands and five attachment slots. Unlike AdviceInfo and ComplaintInfo
 * it has no ODP, SDP or FDP, and unlike ComplaintInfo it has no FCCID or CCID. Values enter
 * through the single all-arguments constructor and can later be replaced with setters. toString
 * prints all fifteen.
 */
package com.garbenia.booking.model.suggestion;

/**
 * 表扬信
 */
public class PraiseInfo {
    private int CTID;
    private String CName;
    private int DTID;
    private String DTNuber;
    private String FName;
    private String FDate;
    private String PhoneNo;
    private String EMail;
    /**
     * Message and Demands are separate free-text fields. Nothing here ties one to the other or
     * checks either for length or null.
     */
    private String Message;
    private String Demands;
    private String Attachment_1;
    private String Attachment_2;
    private String Attachment_3;
    private String Attachment_4;
    private String Attachment_5;

    /**
     * Takes fifteen positional parameters, thirteen of them strings, so swapped string arguments
     * compile and land in the wrong fields. Values are stored exactly as passed, nulls included,
     * and every assignment uses this.
     */
    public PraiseInfo(int CTID, String CName, int DTID, String DTNuber, String FName, String FDate, String phoneNo, String EMail, String message, String demands, String attachment_1, String attachment_2, String attachment_3, String attachment_4, String attachment_5) {
        this.CTID = CTID;
        this.CName = CName;
        this.DTID = DTID;
        this.DTNuber = DTNuber;
        this.FName = FName;
        this.FDate = FDate;
        this.PhoneNo = phoneNo;
        this.EMail = EMail;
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

    public String getFDate() {
        return FDate;
    }

    public String getFName() {
        return FName;
    }

    public String getMessage() {
        return Message;
    }

    public String getPhoneNo() {
        return PhoneNo;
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

    /**
     * Assigns without this, which works only because the parameter name differs in case from the
     * Demands field. The other lowercase-parameter setters here rely on the same difference.
     */
    public void setDemands(String demands) {
        Demands = demands;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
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

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    /**
     * Uses the same layout as AdviceInfo's output but is prefixed with PraiseInfo{. It lists the
     * fields in declaration order, ints bare and strings in single quotes. A null string shows as
     * 'null', so Demands null gives Demands='null'.
     */
    @Override
    public String toString() {
        return "PraiseInfo{" +
                "CTID=" + CTID +
                ", CName='" + CName + '\'' +
                ", DTID=" + DTID +
                ", DTNuber='" + DTNuber + '\'' +
                ", FName='" + FName + '\'' +
                ", FDate='" + FDate + '\'' +
                ", PhoneNo='" + PhoneNo + '\'' +
                ", EMail='" + EMail + '\'' +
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
