/*
 * Pairs a session key with a new head image URL; both are fixed at construction and have no
 * getters.
 */
package com.garbenia.booking.bean.requestBean;

public class UpdateHeadImgRequest {
    private String sessionKey;
    private String headImageUrl;

    public UpdateHeadImgRequest(String sessionKey, String headImageUrl) {
        this.sessionKey = sessionKey;
        this.headImageUrl = headImageUrl;
    }
}
