/*
 * Carries a session key plus a type string and a value string, all set once in the constructor.
 */
package com.garbenia.booking.bean.requestBean;

public class ThirdLoginRequest {
    private String sessionKey;
    private String type;
    private String value;

    public ThirdLoginRequest(String sessionKey, String type, String value) {
        this.sessionKey = sessionKey;
        this.type = type;
        this.value = value;
    }
}
