/*
 * Builds a CityBean from name and code with one fixed spell.
 */
package com.garbenia.booking.bean;

public class HotCityBean extends CityBean {

    public HotCityBean(String name, String code) {
        super(name, "热门城市", code);
    }
}
