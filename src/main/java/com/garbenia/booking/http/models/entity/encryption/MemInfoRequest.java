/*
 * Carries only a session key, set once by the constructor and exposed by no accessor.
 */
package com.garbenia.booking.http.models.entity.encryption;

public class MemInfoRequest{
    
    public MemInfoRequest(String sessionKey){
        this.sessionKey = sessionKey;
    }
    
    private String sessionKey;
    
}
