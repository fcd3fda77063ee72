package com.fentalor.stock.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The consents given on the login screen (phoneSet, smsSet, emailSet, mailSet: 1 agreed), sent
 * with the login.
 */
public class LoginParams implements Serializable {

    private final HashMap<String, Integer> params = new HashMap<>();

    public void setParams(Map<String, Integer> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public Map<String, Integer> getParams() {
        return params;
    }
}
