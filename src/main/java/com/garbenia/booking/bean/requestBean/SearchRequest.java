/*
 * Pairs search keywords with a session key; the constructor takes keywords first.
 */
package com.garbenia.booking.bean.requestBean;

public class SearchRequest {
    private String keywords;
    private String sessionKey;

    public SearchRequest(String keywords, String sessionKey) {
        this.keywords = keywords;
        this.sessionKey = sessionKey;
    }
}
