/*
 * Holds search terms and paging for an agreement query; currentPage and pageSize are plain ints
 * passed through unchecked, so zero or negative values are kept as given.
 */
package com.garbenia.booking.bean.requestBean;

/*
* 查询合同
* */
public class QueryAgreementRequest {
    private String sessionKey;
    private String keywords;
    private String code;
    private int currentPage;
    private int pageSize;


    public QueryAgreementRequest(String sessionKey, String keywords, String code, int currentPage, int pageSize) {
        this.sessionKey = sessionKey;
        this.keywords = keywords;
        this.code = code;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }
}
