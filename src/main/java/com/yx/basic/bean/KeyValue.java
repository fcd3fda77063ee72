package com.yx.basic.bean;

/**
 * A key and its value, e.g. a query parameter of a web page URL.
 */
public class KeyValue {

    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static KeyValue create(String key, String value) {
        return new KeyValue(key, value);
    }
}
