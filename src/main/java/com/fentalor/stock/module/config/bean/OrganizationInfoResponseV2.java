/*
 * Holds the broker's name, centre number, online-service link, support e-mail, phone and phone
 * list, and an IM user key. Fields are private with getters only, so values come either from the
 * parsed server answer or from createDefault.
 */
package com.fentalor.stock.module.config.bean;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The broker running this app: its names, centre number and customer-service contacts.
 */
public class OrganizationInfoResponseV2 {

    /**
     * No setters exist, so these fields are filled only by the parsed answer or by createDefault.
     */
    private String shortName;
    private String centerNo;
    private String onlineServiceUrl;
    private String csEmail;
    private String csTel;
    private List<String> csTelArr;
    private String imUserKey;

    /**
     * Used until the server's answer is known: the app's name and no contacts.
     */
    public static OrganizationInfoResponseV2 createDefault() {
        // Every contact field is set to an empty string or an empty list rather than left null. A
        // default instance can therefore be read without null checks.
        OrganizationInfoResponseV2 info = new OrganizationInfoResponseV2();
        // Needs the application instance from BaseApplication.get() to resolve the app name
        // string.
        info.shortName = BaseApplication.get().getString(R.string.app_name);
        info.centerNo = "";
        info.onlineServiceUrl = "";
        info.csEmail = "";
        info.csTel = "";
        // A new empty list per call, so defaults never share one list.
        info.csTelArr = new ArrayList<>();
        info.imUserKey = "";
        return info;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCenterNo() {
        return centerNo;
    }

    public String getOnlineServiceUrl() {
        return onlineServiceUrl;
    }

    public String getCsEmail() {
        return csEmail;
    }

    public String getCsTel() {
        return csTel;
    }

    public List<String> getCsTelArr() {
        return csTelArr;
    }

    public String getImUserKey() {
        return imUserKey;
    }
}
