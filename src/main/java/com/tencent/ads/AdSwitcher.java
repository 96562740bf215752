/*
 * Picks ad-server domains and the analytics switch from the type code in AdManager.adTypes.
 * configureDomains maps codes 01, 03, 07 and 09 each to a primary and secondary domain pair on the
 * ServerConfig singleton. It leaves other codes with whatever ServerConfig already holds, then
 * calls apply. initFlurry enables AnalyticsHelper and fetches the MCC only for code 03. Both
 * methods read the static code, so it must be set before either runs.
 */
package com.tencent.ads;

import android.content.Context;

import com.tencent.ad.AdManager;
import com.tencent.analytics.flurry.AnalyticsHelper;
import com.tencent.server.ServerConfig;

/**
 * 判断广告类型，调整广告服务器地址和FLurry设置
 */
public class AdSwitcher {
    /**
     * 饿汉单一模式
     */
    private static AdSwitcher instance = new AdSwitcher();

    /**
     * The constructor is private, so the eagerly built instance is the only one; the public
     * methods are static and never touch it.
     */
    private AdSwitcher() {

    }

    public static AdSwitcher getInstance() {
        return instance;
    }

    /**
     * 开启Flurry接口
     */
    public static void initFlurry(Context activity) {
            // Comparing from the literal side means a null adTypes fails the check rather than
            // throwing.
            if ("03".equals(AdManager.adTypes)) {
                AnalyticsHelper.setEnabled(true);
                AnalyticsHelper.fetchMcc(activity);
                Logger.logWarn("flurrySwitch  true");
            }
    }

    /**
     * 设置广告服务器地址
     */
    public static void configureDomains() {
        if ("01".equals(AdManager.adTypes)) {
            ServerConfig.getInstance().setPrimaryDomain("a.alpha-service.example");
            ServerConfig.getInstance().setSecondaryDomain("c.alpha-service.example");
        } else if ("02".equals(AdManager.adTypes)) {
        } else if ("03".equals(AdManager.adTypes)) {
            ServerConfig.getInstance().setPrimaryDomain("a.beta-service.example");
            ServerConfig.getInstance().setSecondaryDomain("c.beta-service.example");
        } else if ("04".equals(AdManager.adTypes) || "05".equals(AdManager.adTypes)) {
        } else if ("07".equals(AdManager.adTypes)) {
            ServerConfig.getInstance().setPrimaryDomain("a.gamma-service.example");
            ServerConfig.getInstance().setSecondaryDomain("c.gamma-service.example");
        } else if ("08".equals(AdManager.adTypes)) {
        } else if ("09".equals(AdManager.adTypes)) {
            ServerConfig.getInstance().setPrimaryDomain("a.delta-service.example");
            ServerConfig.getInstance().setSecondaryDomain("c.delta-service.example");
        }
        // apply runs even when no branch set a domain, e.g. for 02, 08, an unknown code or null.
        ServerConfig.getInstance().apply();
    }

}
