package com.garbenia.booking.bean;

/**
 * status is true when the member has already signed in today.
 */
public class SignCheckBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
