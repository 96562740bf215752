package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.a.util.NetworkCountryFilter;
import com.tencent.a.util.PayStatus;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.core.ChannelType;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworks;
import standin.server.SdkServer;

/** A first start: no cached strategy, the server answers, the device has paid before. */
@RunWith(RobolectricTestRunner.class)
public class ServerFetchTest {
    /**
     * status 1 makes the server's answer the one used. The single interstitial entry, at site 10,
     * goes to vungle. is_pay_free_ad 1 spares paid users, and unity_control lists US and CA.
     */
    static final String SERVER_STRATEGY = "{\"status\":1,\"evaluate_delay_time\":86400,\"is_pay_free_ad\":1,"
            + "\"coverParam\":[{\"ext_site\":\"10\",\"ext_type\":1,\"ext_prop\":1000}],"
            + "\"unity_control\":{\"unityId\":\"2002\",\"country\":[\"US\",\"CA\"]},"
            + "\"data\":[{\"id\":1,\"ad_type\":1,\"pop_type\":2,\"position_detail\":[\"10_1000\"],\"ad_detail\":[\"vungle_10_100\"]}]}";

    /**
     * The server reports this device's ANDROID_ID as paid.
     */
    private SdkServer server = new SdkServer().adConfig("1001", SERVER_STRATEGY).country("US")
            .paid(SdkTestSupport.ANDROID_ID).start().useAsProxy();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void serverStrategyIsUsedAndCachedAndPaidUserSeesNoInterstitial() throws Exception {
        Activity activity = SdkTestSupport.gameActivity();
        AdManager.init(activity);
        assertTrue(SdkTestSupport.runUntil(AdManager::canShowAd, 20000));

        assertEquals(ChannelType.vungle, com.tencent.ads.util.AdManager.getInstance().getAdGroups()
                .get(AdType.AD).getAdItems().get(0).getPlatform());
        String cached = activity.getSharedPreferences("net_data_file", 0).getString("net_data_key", "");
        // Compared as parsed JSON, so key order and spacing do not matter.
        assertEquals(new JSONObject(SERVER_STRATEGY).toString(), new JSONObject(cached).toString());

        // the pay status read at start: a paid user gets no interstitial while is_pay_free_ad is 1
        assertTrue(SdkTestSupport.runUntil(() -> PayStatus.getInstance(activity).paid, 5000));
        // Clears recorded shows and messages, so only showAd(10) is judged.
        AdNetworks.reset();
        UnityPlayer.messages.clear();
        AdManager.showAd(10);
        // Waits 3 s so that a late show would still be caught.
        SdkTestSupport.run(3000);
        assertTrue(AdNetworks.shows.isEmpty());
        assertTrue(UnityPlayer.messages.isEmpty());

        // the Unity game id of unity_control is used only in the countries it lists
        List<String> unityIds = new ArrayList<String>();
        // The server answers US, a listed country, so 2002 is passed.
        NetworkCountryFilter.getInstance().checkCountry(unityIds::add);
        assertTrue(SdkTestSupport.runUntil(() -> unityIds.size() == 1, 5000));
        // A stored country is used without a lookup. BR is not listed, so an empty id is passed,
        // and at once: the assertion follows without waiting.
        activity.getSharedPreferences("net_data_file", 0).edit().putString("net_data_country_key", "BR").commit();
        NetworkCountryFilter.getInstance().checkCountry(unityIds::add);
        assertEquals("[2002, ]", unityIds.toString());
        // a failed geo-IP lookup is answered as a country not listed
        server.country("");
        // Removing the stored country forces a new lookup.
        activity.getSharedPreferences("net_data_file", 0).edit().remove("net_data_country_key").commit();
        NetworkCountryFilter.getInstance().checkCountry(unityIds::add);
        assertTrue(SdkTestSupport.runUntil(() -> unityIds.size() == 3, 5000));
        assertEquals("[2002, , ]", unityIds.toString());
    }
}
