/*
 * Plain data holder: an ok flag plus a list of nested AirlinesBean entries. Each entry has origin
 * and destination code, code type and name, a flight date, a destination image URL, a price and an
 * order number. The fields share their names with AirLinesBean's nested class, yet the two types
 * are distinct, so one cannot be passed where the other is expected.
 */
package com.garbenia.booking.bean;

import java.util.List;

public class LowPriceRecBean {

    /**
     * Primitive, so it reads as false until setOk is called.
     */
    private boolean ok;
    /**
     * Null until setAirlines is called; it holds this class's own nested AirlinesBean, not the one
     * inside AirLinesBean.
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
         * A String, so comparing or sorting by price compares text unless the caller parses it
         * first.
         */
        private String price;
        /**
         * Primitive int, so entries whose order was never set all read as 0 and tie with one
         * another.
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
