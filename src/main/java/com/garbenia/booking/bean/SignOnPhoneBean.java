package com.garbenia.booking.bean;

/**
 * Reply to the daily sign-in: ok, the member's growth value after it, or the error message.
 */
public class SignOnPhoneBean {

    private boolean ok;
    private String totalGrowthValue;
    private String errorMessage;

    public boolean isOk() {
        return ok;
    }

    public String getTotalGrowthValue() {
        return totalGrowthValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
