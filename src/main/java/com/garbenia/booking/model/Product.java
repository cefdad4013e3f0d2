package com.garbenia.booking.model;

/**
 * A fare product (code, name, type, description) of a flight; Gson fills it from a flight's
 * product lists.
 */
public class Product {
    private String code;
    private String name;
    private String type;
    private String desc;

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
