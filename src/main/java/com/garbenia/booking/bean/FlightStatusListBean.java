/*
 * Plain data holder for a list of flight records: an ok flag plus FlightsBean entries. Each entry
 * holds String fields (fltNo, fltDate, origin and destination times, fltStatus, org and dest names
 * and codes, fltOrgCity, fltDstCity) and a Boolean isOpen flag. Accessors only read and write
 * fields; none of them parse times or check status values.
 */
package com.garbenia.booking.bean;

import java.util.List;

public class FlightStatusListBean {

    /**
     * False until setOk is called.
     */
    private boolean ok;
    /**
     * Null until setFlights is called, so callers iterating it must check for null first.
     */
    private List<FlightsBean> flights;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public List<FlightsBean> getFlights() {
        return flights;
    }

    public void setFlights(List<FlightsBean> flights) {
        this.flights = flights;
    }

    /**
     * Static nested record. Some fields are declared between accessors, which changes nothing here
     * because none of them has an initialiser.
     */
    public static class FlightsBean {

        private String fltNo;
        private String fltDate;
        /**
         * fltOrgTimePln, fltOrgTimeEst and fltOrgTimeFac, with the matching fltDst fields, each
         * hold one time as a raw String; nothing here checks their format or that they agree.
         */
        private String fltOrgTimePln;
        private String fltOrgTimeEst;
        private String fltDstTimePln;
        private String fltDstTimeFac;
        private String fltOrgTimeFac;
        private String fltStatus;
        private String orgAptName;
        private String orgAptEnName;
        private String orgAptCode;
        private String destAptName;
        private String destAptEnName;
        private String destAptCode;

        /**
         * fltOrgCity and fltDstCity are kept apart from orgAptName and destAptName, and neither
         * pair is derived from the other.
         */
        public String getFltOrgCity() {
            return fltOrgCity;
        }

        public void setFltOrgCity(String fltOrgCity) {
            this.fltOrgCity = fltOrgCity;
        }

        public String getFltDstCity() {
            return fltDstCity;
        }

        public void setFltDstCity(String fltDstCity) {
            this.fltDstCity = fltDstCity;
        }

        private String fltOrgCity;
        private String fltDstCity;
        public String getFltDstTimeEst() {
            return fltDstTimeEst;
        }

        public void setFltDstTimeEst(String fltDstTimeEst) {
            this.fltDstTimeEst = fltDstTimeEst;
        }

        private String fltDstTimeEst;

        /**
         * Returns the boxed Boolean as stored, which is null until setOpen is called; unboxing it
         * in a condition without a null check throws NullPointerException.
         */
        public Boolean getOpen() {
            return isOpen;
        }

        /**
         * Named setOpen while the field is isOpen; the assignment needs no this. because the
         * parameter is called open.
         */
        public void setOpen(Boolean open) {
            isOpen = open;
        }

        /**
         * Boxed rather than boolean, so an unset value differs from false: it has three states,
         * null, true and false.
         */
        private Boolean isOpen;

        public String getFltNo() {
            return fltNo;
        }

        public void setFltNo(String fltNo) {
            this.fltNo = fltNo;
        }

        public String getFltDate() {
            return fltDate;
        }

        public void setFltDate(String fltDate) {
            this.fltDate = fltDate;
        }

        public String getFltOrgTimePln() {
            return fltOrgTimePln;
        }

        public void setFltOrgTimePln(String fltOrgTimePln) {
            this.fltOrgTimePln = fltOrgTimePln;
        }

        public String getFltOrgTimeEst() {
            return fltOrgTimeEst;
        }

        public void setFltOrgTimeEst(String fltOrgTimeEst) {
            this.fltOrgTimeEst = fltOrgTimeEst;
        }

        public String getFltDstTimePln() {
            return fltDstTimePln;
        }

        public void setFltDstTimePln(String fltDstTimePln) {
            this.fltDstTimePln = fltDstTimePln;
        }

        public String getFltDstTimeFac() {
            return fltDstTimeFac;
        }

        public void setFltDstTimeFac(String fltDstTimeFac) {
            this.fltDstTimeFac = fltDstTimeFac;
        }

        public String getFltOrgTimeFac() {
            return fltOrgTimeFac;
        }

        public void setFltOrgTimeFac(String fltOrgTimeFac) {
            this.fltOrgTimeFac = fltOrgTimeFac;
        }

        public String getFltStatus() {
            return fltStatus;
        }

        public void setFltStatus(String fltStatus) {
            this.fltStatus = fltStatus;
        }

        public String getOrgAptName() {
            return orgAptName;
        }

        public void setOrgAptName(String orgAptName) {
            this.orgAptName = orgAptName;
        }

        public String getOrgAptEnName() {
            return orgAptEnName;
        }

        public void setOrgAptEnName(String orgAptEnName) {
            this.orgAptEnName = orgAptEnName;
        }

        public String getOrgAptCode() {
            return orgAptCode;
        }

        public void setOrgAptCode(String orgAptCode) {
            this.orgAptCode = orgAptCode;
        }

        public String getDestAptName() {
            return destAptName;
        }

        public void setDestAptName(String destAptName) {
            this.destAptName = destAptName;
        }

        public String getDestAptEnName() {
            return destAptEnName;
        }

        public void setDestAptEnName(String destAptEnName) {
            this.destAptEnName = destAptEnName;
        }

        public String getDestAptCode() {
            return destAptCode;
        }

        public void setDestAptCode(String destAptCode) {
            this.destAptCode = destAptCode;
        }
    }
}
