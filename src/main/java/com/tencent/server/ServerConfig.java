package com.tencent.server;

/**
 * Addresses of the SDK's server. AdSwitcher sets the domains for the ad type, then apply() builds
 * the URLs from them.
 */
public class ServerConfig {
    /**
     * Created eagerly, so the URLs are built from the default domains before any setter runs.
     */
    private static ServerConfig instance = new ServerConfig();

    private String primaryDomain = "a.alpha-service.example";
    private String secondaryDomain = "c.alpha-service.example";

    private String configUrl;
    private String backupConfigUrl;
    private String listUrl;
    private String payReportUrl;
    private String payInfoUrl;
    private String mccUrl;
    private String configValue;

    private ServerConfig() {
        apply();
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * The setters change no URL until apply() is called.
     */
    public void setPrimaryDomain(String domain) {
        primaryDomain = domain;
    }

    public void setSecondaryDomain(String domain) {
        secondaryDomain = domain;
    }

    public void apply() {
        String primary = "http://" + primaryDomain;
        String secondary = "http://" + secondaryDomain;
        configUrl = primary + "/sdk/config";
        backupConfigUrl = secondary + "/sdk/packages";
        listUrl = secondary + "/sdk/list";
        payReportUrl = primary + "/sdk/pay/report";
        payInfoUrl = primary + "/sdk/pay/info";
        mccUrl = primary + "/sdk/mcc";
        // Despite the field's name, this holds the pay-check address.
        configValue = primary + "/sdk/pay/check";
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getBackupConfigUrl() {
        return backupConfigUrl;
    }

    public String getListUrl() {
        return listUrl;
    }

    public String getPayReportUrl() {
        return payReportUrl;
    }

    public String getPayInfoUrl() {
        return payInfoUrl;
    }

    public String getMccUrl() {
        return mccUrl;
    }

    /** The address that checks a pay config. */
    public String getConfigValue() {
        return configValue;
    }
}
