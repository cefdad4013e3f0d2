/*
 * Holds one city entry and derives the index heading it is grouped under. The three constructors
 * fill either every field, none, or only name, spell and code. getSection reads spell alone to
 * choose a heading, so entries built with the short constructor still get one.
 */
package com.garbenia.booking.bean;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class CityBean {

    private String airlineType;

    private String type;
    private String name;
    private String code;
    /**
     * Exposed through both isInter and getInter, which return this same value.
     */
    private boolean inter;
    private String country;
    private String cityCode;
    private String spell;
    private String initial;
    private String cityType;
    private String uniqueId;
    private String isAirline;
    /**
     * Primitive int, so it reads as 0 when the entry is built with the no-argument or
     * three-argument constructor.
     */
    private int hot;
    private String cityAndAirlineType;
    private String isChange;

    /**
     * Parameter order differs from field order (uniqueId first, hot before cityType, airlineType
     * after it), so callers must follow this signature rather than the field list.
     */
    public CityBean(String uniqueId, String type, String name, String code, boolean inter, String country,
                    String cityCode, String spell, String initial, int hot, String cityType,
                    String airlineType, String cityAndAirlineType, String isAirline, String isChange) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.name = name;
        this.code = code;
        this.inter = inter;
        this.country = country;
        this.cityCode = cityCode;
        this.spell = spell;
        this.initial = initial;
        this.hot = hot;
        this.cityType = cityType;
        this.airlineType = airlineType;
        this.cityAndAirlineType = cityAndAirlineType;
        this.isAirline = isAirline;
        this.isChange = isChange;
    }

    public CityBean() {
    }

    public CityBean(String name, String spell, String code) {
        this.name = name;
        this.spell = spell;
        this.code = code;
    }

    /**
     * Picks the index heading from the first character of spell. For spell "beijing", the first
     * character "b" matches the letter pattern and "B" is returned; for "9city" the result is "#".
     */
    public String getSection() {
        // TextUtils.isEmpty is true for both null and an empty spell, so neither throws; both get
        // "#".
        if (TextUtils.isEmpty(spell))
            return "#";
        // Cannot throw here because an empty spell has already returned.
        String section = spell.substring(0, 1);
        // Compiled anew on every call; it matches exactly one ASCII letter of either case.
        Pattern p = Pattern.compile("[a-zA-Z]");
        // Only a letter gives an uppercase heading. A first character equal to one of the two
        // escaped characters on the next branch returns the full spell unchanged, and anything
        // else falls to "#".
        if (p.matcher(section).matches())
            return section.toUpperCase();
        else if (TextUtils.equals(section, "\u5b9a") || TextUtils.equals(section, "\u70ed"))
            return spell;
        else
            return "#";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isInter() {
        return inter;
    }

    public void setInter(boolean inter) {
        this.inter = inter;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setAirlineType(String airlineType) {
        this.airlineType = airlineType;
    }

    public String getAirlineType() {
        return airlineType;
    }

    public void setCityAndAirlineType(String cityAndAirlineType) {
        this.cityAndAirlineType = cityAndAirlineType;
    }

    public String getCityAndAirlineType() {
        return cityAndAirlineType;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    public String getCityType() {
        return cityType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setIsAirline(String isAirline) {
        this.isAirline = isAirline;
    }

    public String getIsAirline() {
        return isAirline;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public boolean getInter() {
        return inter;
    }


    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    public String getIsChange() {
        return isChange;
    }
}
