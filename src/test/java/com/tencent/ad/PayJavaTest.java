package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import aim.Increase;

import com.android.vending.billing.BillingService;
import com.tt.HtmlCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.SdkServer;

/** Job 6 for a Java game (onPayStatus), from the start: before billing is set up, unpaid, and purchases with a forged signature. */
@RunWith(RobolectricTestRunner.class)
public class PayJavaTest {
    /**
     * The signature given to every purchase that must fail verification. The assertions below
     * require that it is never accepted.
     */
    private static final String FORGED = "Zm9yZ2VkIHNpZ25hdHVyZQ==";
    private SdkServer server = SdkTestSupport.server();
    private final List<String> payStatus = new ArrayList<String>();

    @After
    public void stopServer() {
        server.stop();
        BillingService.reset();
    }

    /**
     * Purchase JSON as the billing service reports it: purchaseState 0 plus the given token.
     */
    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * Number of inapp purchases still owned; a consumed purchase would drop out of this count.
     */
    private static int owned() {
        return BillingService.getPurchases("inapp").getStringArrayList(BillingService.PURCHASE_DATA_LIST).size();
    }

    @Test
    public void javaPurchasesAreHeardAsFailedAndForgedPurchasesAreNeitherConsumedNorReported() {
        // Owned before the SDK starts, so the setup's inventory query meets it.
        BillingService.addOwnedPurchase("inapp", "vip_month", purchase("vip_month", "t0"), FORGED);
        Activity game = SdkTestSupport.gameActivity();
        Increase.initJava(game, new HtmlCallback() {
            public void onFullClose() {}
            public void onVideoSuccess() {}
            public void onVideoSkip() {}
            public void onAdFail(String s) {}
            public void onPayStatus(String s) {
                payStatus.add(s);
            }
        });
        // billing setup has not finished: failure at once, no purchase screen
        Increase.doChargeForString("coins_100");
        // The status is "2_" followed by the SKU, and 2 means failure.
        assertEquals(Arrays.asList("2_coins_100"), payStatus);
        assertNull(shadowOf(game).getNextStartedActivity());

        // setup's inventory query, then the PURCHASES_UPDATED broadcast, find the forged purchase: left alone
        SdkTestSupport.run(2000);
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Makes sure a receiver is registered, so the broadcast below actually reaches the SDK.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(updated).isEmpty());
        game.sendBroadcast(updated);
        SdkTestSupport.run(1000);
        // Still one owned and no new status: the forged purchase was neither consumed nor
        // reported.
        assertEquals(1, owned());
        assertEquals(1, payStatus.size());

        // the buyer cancels
        PayTest.waitOutPayGuard();
        Increase.doChargeForString("coins_100");
        // PayUI runs to its end; the billing service answers unpaid, and this is heard as failure.
        PayTest.runPayUi(game);
        assertEquals(Arrays.asList("2_coins_100", "2_coins_100"), payStatus);

        // the purchase completes with a forged signature: failure, and it stays owned, not consumed
        PayTest.waitOutPayGuard();
        BillingService.completeNextPurchase(purchase("coins_100", "t1"), FORGED);
        Increase.doChargeForString("coins_100");
        PayTest.runPayUi(game);
        SdkTestSupport.run(1000);
        assertEquals(Arrays.asList("2_coins_100", "2_coins_100", "2_coins_100"), payStatus);
        // The first forged purchase plus the new one: neither was consumed.
        assertEquals(2, owned());
        // A Java game gets nothing through the Unity messages.
        assertEquals(Arrays.asList(), PayTest.heard());
    }
}
