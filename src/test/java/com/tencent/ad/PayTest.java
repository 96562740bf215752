package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ui.pay.PayUI;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/** Job 6 for a Unity game: each purchase runs PayUI, the billing service answers unpaid, the pay handler hears failure. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServer server = SdkTestSupport.server();

    @After
    public void stopServer() {
        server.stop();
    }

    /** The PayUI that the SDK started, run as Android runs it until the billing result is in; its intent. */
    static Intent runPayUi(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Fails at once if the SDK started anything other than PayUI.
        assertEquals(PayUI.class.getName(), intent.getComponent().getClassName());
        PayUI ui = Robolectric.buildActivity(PayUI.class, intent).setup().get();
        // Gives the billing result 500 ms; by then PayUI must be finishing.
        SdkTestSupport.run(500);
        assertTrue(ui.isFinishing());
        return intent;
    }

    /** What the game heard from the pay code since the last call (the ad code's messages left out). */
    static List<String> heard() {
        List<String> pay = new ArrayList<String>();
        // Ad callbacks share this list, so they are filtered out by prefix. The whole list is
        // cleared either way, ad messages included.
        for (String m : UnityPlayer.messages) if (!m.startsWith("AdVedioCallBack.")) pay.add(m);
        UnityPlayer.messages.clear();
        return pay;
    }

    /** GpPayManager turns down a purchase that comes within 2 s of the last one. */
    static void waitOutPayGuard() {
        try {
            // 2100 ms is 100 ms past the 2 s guard, which leaves room for timing slack.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void unityPurchasesByIdNameProductIdAndSubscriptionAreHeardAsFailed() {
        Activity game = SdkTestSupport.gameActivity();
        AdManager.init(game);
        SdkTestSupport.run(2000);
        // Drops the start's messages.
        heard();

        AdManager.payWithExtras(0, "gold", "shop");
        Intent intent = runPayUi(game);
        // Id 0 is coins_100 as an inapp item, with point 0 and the extra passed on as payStr.
        assertEquals(Arrays.asList("inapp", "coins_100", 0, "gold"), Arrays.asList(intent.getStringExtra("ItemType"),
                intent.getStringExtra("productId"), intent.getIntExtra("point", -1), intent.getStringExtra("payStr")));
        // With the default handler the message is "code,id,extra".
        assertEquals(Arrays.asList("PayCallback.handleResult(2,0,gold)", "JavaInterface.handleResult(2,0,gold)"), heard());

        waitOutPayGuard();
        AdManager.setPayHandlerName("Shop");
        AdManager.payByName("vip_month");
        assertEquals(1, runPayUi(game).getIntExtra("point", -1));
        // Once a handler is set by name, both receivers get "code_sku" instead.
        assertEquals(Arrays.asList("Shop.handleResult(2_vip_month)", "JavaInterface.handleResult(2_vip_month)"), heard());

        waitOutPayGuard();
        AdManager.payByProductId("coins_100", 3, 7);
        // The second argument of payByProductId arrives as payPosition.
        assertEquals(3, runPayUi(game).getIntExtra("payPosition", -1));
        assertEquals(Arrays.asList("Shop.handleResult(2_coins_100)", "JavaInterface.handleResult(2_coins_100)"), heard());

        waitOutPayGuard();
        AdManager.purchaseByName("vip_month");
        // purchaseByName takes the subscription path, so ItemType is subs.
        assertEquals("subs", runPayUi(game).getStringExtra("ItemType"));
        assertEquals(Arrays.asList("Shop.handleResult(2_vip_month)", "JavaInterface.handleResult(2_vip_month)"), heard());
    }
}
