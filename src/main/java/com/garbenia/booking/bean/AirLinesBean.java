/*
 * Plain data holder with no logic: an ok flag plus a list of nested AirlinesBean records. Each
 * record carries origin and destination code, code type and name, a flight date, a destination
 * image URL, a price and an order number. Every value is set and read through matching accessors,
 * and nothing is validated or derived.
 */
package com.garbenia.booking.bean;

import java.util.List;

public class AirLinesBean {

    /**
     * Defaults to false until setOk is called.
     */
    private boolean ok;
    /**
     * Null until setAirlines is called; the element type is the nested AirlinesBean, whose name
     * differs from the outer class only in letter case.
     */
    private List<AirlinesBean> airlines;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public List<AirlinesBean> getAirlines() {
        return airlines;
    }

    public void setAirlines(List<AirlinesBean> airlines) {
        this.airlines = airlines;
    }

    /**
     * Static, so entries can be created without an outer AirLinesBean;
     * LowPriceRecBean.AirlinesBean has the same fields but is a separate type that cannot be
     * assigned to this one.
     */
    public static class AirlinesBean {

        private String desCityImgUrl;
        private String dstCode;
        private String dstCodeType;
        private String dstName;
        private String flightDate;
        private String orgCode;
        private String orgCodeType;
        private String orgName;
        /**
         * Kept as a String, so no numeric format or range is enforced here.
         */
        private String price;
        /**
         * Primitive int, so an entry whose order is never set reads as 0.
         */
        private int order;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public String getOrgCodeType() {
            return orgCodeType;
        }

        public void setOrgCodeType(String orgCodeType) {
            this.orgCodeType = orgCodeType;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getDstCode() {
            return dstCode;
        }

        public void setDstCode(String dstCode) {
            this.dstCode = dstCode;
        }

        public String getDstCodeType() {
            return dstCodeType;
        }

        public void setDstCodeType(String dstCodeType) {
            this.dstCodeType = dstCodeType;
        }

        public String getDstName() {
            return dstName;
        }

        public void setDstName(String dstName) {
            this.dstName = dstName;
        }

        public String getFlightDate() {
            return flightDate;
        }

        public void setFlightDate(String flightDate) {
            this.flightDate = flightDate;
        }

        public String getDesCityImgUrl() {
            return desCityImgUrl;
        }

        public void setDesCityImgUrl(String desCityImgUrl) {
            this.desCityImgUrl = desCityImgUrl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
