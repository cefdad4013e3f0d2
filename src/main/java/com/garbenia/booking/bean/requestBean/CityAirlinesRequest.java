/*
 * Carries a session key and a city code, both fixed at construction, with no getters or setters.
 */
package com.garbenia.booking.bean.requestBean;

public class CityAirlinesRequest {
    private String sessionKey;
    private String cityCode;

    public CityAirlinesRequest(String sessionKey, String cityCode) {
        this.sessionKey = sessionKey;
        this.cityCode = cityCode;
    }

}
