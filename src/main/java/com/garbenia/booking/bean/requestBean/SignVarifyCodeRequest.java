/*
 * Holds the fields needed to request a sign-in verification code.
 */
package com.garbenia.booking.bean.requestBean;

public class SignVarifyCodeRequest {
    private String phone;
    private String verifyMode;
    private String validate;
    private String method;
    private String sessionKey;

    /**
     * The session key comes third among the arguments though declared last, with validate and
     * method after it; swapping any two string arguments still compiles.
     */
    public SignVarifyCodeRequest(String phone, String verifyMode, String sessionKey, String validate, String method) {
        this.phone = phone;
        this.verifyMode = verifyMode;
        this.sessionKey = sessionKey;
        this.validate = validate;
        this.method = method;
    }
}
