package com.yx.basic.model.http.api.user.request;

/**
 * Asks for a verification code by SMS (area code and encrypted phone) or by email. type is the
 * business the code is for; ticket and randStr carry a passed captcha check.
 */
public class CaptchaRequestBody {

    private int type;
    private String email;
    private String clientId;
    private String areaCode;
    private String phoneNumber;
    private int userType;
    private String ticket;
    private String randStr;

    public void setType(int type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }
}
