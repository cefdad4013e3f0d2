package com.garbenia.booking.bean;

/**
 * Reply of the calls that answer only whether they worked (signOut, updateHeadImg).
 */
public class BaseResponse {

    private boolean ok;

    public boolean isOk() {
        return ok;
    }
}
