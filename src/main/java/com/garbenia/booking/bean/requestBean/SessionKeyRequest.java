/*
 * Carries only a session key, fixed when constructed, with no accessors.
 */
package com.garbenia.booking.bean.requestBean;

public class SessionKeyRequest {
    private String sessionKey;

    public SessionKeyRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
