package com.yx.basic.bean;

/**
 * A key and its value, e.g. a query parameter of a route or web page.
 */
public class KeyValue {

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static KeyValue create(String key, String value) {
        return new KeyValue(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
