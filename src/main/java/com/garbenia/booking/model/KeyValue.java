package com.garbenia.booking.model;

/**
 * A label and its code for pickers, e.g. ("男", "M"): the key is the text shown, the value the
 * code sent to the server.
 */
public class KeyValue {
    private String key;
    private Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
