package com.tencent.util;

import java.util.Locale;

/**
 * Tells whether the device is in mainland China: the SIM operator's country code (MCC) is 460, or
 * the locale's country is CN.
 */
public class RegionChecker {
    private static RegionChecker instance = null;

    private RegionChecker() {
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized RegionChecker getInstance() {
        if (instance == null) {
            instance = new RegionChecker();
        }
        return instance;
    }

    public boolean isChina() {
        String operator = com.tencent.a.util.DeviceInfo.getInstance().getSimOperator();
        // Either test is enough: a SIM with MCC 460 counts as China whatever the locale says.
        return operator.startsWith("460") || "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
