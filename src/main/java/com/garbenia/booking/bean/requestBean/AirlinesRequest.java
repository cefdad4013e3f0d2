/*
 * Wraps only a session key, set once by the constructor and never exposed.
 */
package com.garbenia.booking.bean.requestBean;

public class AirlinesRequest {
    private String sessionKey;

    public AirlinesRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }

}
