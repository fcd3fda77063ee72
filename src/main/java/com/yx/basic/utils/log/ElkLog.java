package com.yx.basic.utils.log;

/**
 * One log a web page asks the app to upload to the log service (ELK): what the page sent (its
 * kind, text, page and time) plus the device and user facts the app adds.
 */
public class ElkLog {
    private String log_type;
    private String log_content;
    private String page_url;
    private long create_time;
    private String platform_version;
    private String net_type;
    private int lang_type;
    private String uuid;

    public String getLog_type() {
        return log_type;
    }

    public String getLog_content() {
        return log_content;
    }

    public String getPage_url() {
        return page_url;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getPlatform_version() {
        return platform_version;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public int getLang_type() {
        return lang_type;
    }

    public void setLang_type(int lang_type) {
        this.lang_type = lang_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
