/*
 * Bundles a phone number, verification code and session key for phone sign-in; values are set only
 * through the constructor and are not checked.
 */
package com.garbenia.booking.bean.requestBean;

public class PhoneSignInRequestBean {
    private String phone;
    private String verifyCode;
    private String sessionKey;

    public PhoneSignInRequestBean(String phone, String verifyCode, String sessionKey) {
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.sessionKey = sessionKey;
    }
}
