/*
 * Fixed holder for an order-list query, with every value, page size included, kept as a string.
 */
package com.garbenia.booking.bean.requestBean;

public class OderListRequest {
    private String sessionKey;
    private String orderType;
    private String orderStatus;
    private String pageSize;


    /**
     * Type comes before status in the arguments but is assigned after it; each still lands in its
     * matching field.
     */
    public OderListRequest(String sessionKey, String orderType, String orderStatus, String pageSize) {
        this.sessionKey = sessionKey;
        this.orderStatus = orderStatus;
        this.orderType = orderType;
        this.pageSize = pageSize;
    }
}
