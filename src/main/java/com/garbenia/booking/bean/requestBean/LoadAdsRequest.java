package com.garbenia.booking.bean.requestBean;

public class LoadAdsRequest {
    private String sessionKey;
    private String position;

    /**
     * position names the place of the ads, e.g. "INDEXSLIDE" for the home banner.
     */
    public LoadAdsRequest(String sessionKey, String position) {
        this.sessionKey = sessionKey;
        this.position = position;
    }
}
