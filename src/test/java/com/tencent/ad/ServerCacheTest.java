package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.appevents.AppEventsLogger;
import com.tencent.a.util.PackageListCache;
import com.tencent.a.util.PayStatus;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.core.ChannelType;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/** A later start: the strategy cached by the last start is used while the server's is fetched for the next. */
@RunWith(RobolectricTestRunner.class)
public class ServerCacheTest {
    /**
     * The same strategy with only the network swapped, so the platform in use shows whether the
     * cache or the server's answer was read.
     */
    static final String CACHED_STRATEGY = ServerFetchTest.SERVER_STRATEGY.replace("vungle_10_100", "admob_10_100");

    /**
     * The server holds no file at com.example.two's icon path, so that icon never loads.
     */
    private SdkServer server = new SdkServer().adConfig("1001", ServerFetchTest.SERVER_STRATEGY).country("US")
            .packages("1001", "[{\"package_name\":\"com.example.one\",\"icon_url\":\"http://c.alpha-service.example/icons/one.png\"},"
                    + "{\"package_name\":\"com.example.two\",\"icon_url\":\"http://c.alpha-service.example/icons/none.png\"}]")
            .file("/icons/one.png", png()).start().useAsProxy();

    @After
    public void stopServer() {
        server.stop();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 PNG is enough to decode as an icon.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void cachedStrategyFirstThenRefreshedAndServerPartsRun() throws Exception {
        Activity activity = SdkTestSupport.gameActivity();
        SharedPreferences netData = activity.getSharedPreferences("net_data_file", 0);
        // commit, not apply, so the cached strategy is stored before init reads it.
        netData.edit().putString("net_data_key", CACHED_STRATEGY).commit();
        AdManager.init(activity);
        assertTrue(SdkTestSupport.runUntil(AdManager::canShowAd, 20000));

        // This start uses the cached admob strategy.
        assertEquals(ChannelType.admob, com.tencent.ads.util.AdManager.getInstance().getAdGroups()
                .get(AdType.AD).getAdItems().get(0).getPlatform());
        // The server's strategy then replaces the cache, ready for the next start.
        assertTrue(SdkTestSupport.runUntil(() -> netData.getString("net_data_key", "").contains("vungle"), 10000));

        // the cross-promotion list is fetched and each icon that loads is cached
        SharedPreferences icons = activity.getSharedPreferences("package_list_file", 0);
        assertTrue(SdkTestSupport.runUntil(() -> !icons.getString("com.example.one", "").isEmpty(), 10000));
        assertTrue(SdkTestSupport.runUntil(() -> PackageListCache.getInstance().packages.size() == 2, 10000));
        // An icon that fails leaves no entry, yet its app still counts among the 2 packages.
        assertEquals("", icons.getString("com.example.two", ""));
        // a list of one app
        server.packages("1001", "[{\"package_name\":\"com.example.one\",\"icon_url\":\"http://c.alpha-service.example/icons/one.png\"}]");
        // Reloading after the server's list shrinks must bring the cache down to 1.
        PackageListCache.getInstance().loadPackageList(activity);
        assertTrue(SdkTestSupport.runUntil(() -> PackageListCache.getInstance().packages.size() == 1, 10000));

        // the geo-IP answer: a listed country is logged once and the check is not made again
        assertTrue(SdkTestSupport.runUntil(() -> activity.getSharedPreferences("country_code_file", 0)
                .getBoolean("country_code_key", false), 10000));
        // Exactly one event for US: the country is logged once.
        assertEquals(1, AppEventsLogger.events.stream().filter(e -> e.name.equals("country_t1")
                && "US".equals(e.params.getString("country_code"))).count());

        // an unpaid device is reported after a purchase, and the server then answers it as paid
        PayStatus payStatus = PayStatus.getInstance(activity);
        assertFalse(payStatus.paid);
        // The report must reach the server carrying the device's ANDROID_ID.
        payStatus.reportPay();
        assertTrue(SdkTestSupport.runUntil(() -> server.payReports().size() == 1, 10000));
        assertEquals(SdkTestSupport.ANDROID_ID, server.payReports().get(0).getString("android_id"));
        // Clearing the stored status and the flag forces loadPayStatus to ask the server, which
        // now answers paid.
        activity.getSharedPreferences("pay_status_file", 0).edit().clear().commit();
        payStatus.paid = false;
        payStatus.loadPayStatus();
        assertTrue(SdkTestSupport.runUntil(() -> payStatus.paid, 10000));
    }
}
