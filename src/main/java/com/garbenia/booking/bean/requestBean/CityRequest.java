/*
 * Holds a single session key passed to the constructor, with no accessors.
 */
package com.garbenia.booking.bean.requestBean;

public class CityRequest {
    private String sessionKey;

    public CityRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }

}
