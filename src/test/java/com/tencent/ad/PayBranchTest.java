package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.tencent.payment.manager.PayManager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/** Job 7 and the ends of job 6 that PayUI never sees, for a Unity game; the SDK is started once for the class. */
@RunWith(RobolectricTestRunner.class)
public class PayBranchTest {
    /**
     * Static so AdManager.init and its 2 s start run only in the first test; every later test
     * reuses the started SDK and the same game.
     */
    private static Activity game;
    private SdkServer server = SdkTestSupport.server();

    @Before
    public void start() {
        if (game == null) {
            game = SdkTestSupport.gameActivity();
            AdManager.init(game);
            SdkTestSupport.run(2000);
        }
        // Reset before each test so a previous test's pay name, extra, handler name or owned
        // purchases cannot change what is heard.
        AdManager.lastPayName = "";
        AdManager.payExtra = "";
        PayManager.unityCallback = "PayCallback";
        BillingService.reset();
        // Drains messages left by the start or an earlier test, so each test compares only its
        // own.
        PayTest.heard();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void consumePurchaseAnswersMinusOneWhenNotOwnedOrForged() {
        // First call: nothing is owned. Second call: the subscription is owned but its signature
        // is forged. Both are answered with -1.
        AdManager.consumePurchase("vip_month");
        assertEquals(Arrays.asList("SubscribeManager.OnGetSubscribeState(-1)"), awaitHeard());
        BillingService.addOwnedPurchase("subs", "vip_month",
                "{\"productId\":\"vip_month\",\"purchaseState\":0,\"purchaseToken\":\"t2\"}", "Zm9yZ2Vk");
        AdManager.consumePurchase("vip_month");
        assertEquals(Arrays.asList("SubscribeManager.OnGetSubscribeState(-1)"), awaitHeard());
    }

    /** consumeOrder answers from a thread of its own through the UI thread. */
    private static List<String> awaitHeard() {
        List<String> heard = PayTest.heard();
        // Polls up to 60 times at 100 ms, about 6 s, and stops at the first message; it returns an
        // empty list if nothing arrived.
        for (int i = 0; i < 60 && heard.isEmpty(); i++) {
            SdkTestSupport.run(100);
            heard = PayTest.heard();
        }
        return heard;
    }

    @Test
    public void noNetworkAndASecondPurchaseWithinTwoSecondsFail() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the purchase fails at once with the toast, and code 2 reaches
        // both handlers. The network is restored so later tests still have one.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        AdManager.payWithExtra(1, "vip");
        assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(Arrays.asList("PayCallback.handleResult(2,1,vip)", "JavaInterface.handleResult(2,1,vip)"), PayTest.heard());

        // Waits past the 2 s guard so that "a" is not refused because of the earlier purchase.
        PayTest.waitOutPayGuard();
        AdManager.payWithExtra(0, "a");
        // "b" comes within 2 s of "a", so it is refused at once and only "b" is heard. "a" waits
        // on a PayUI this test never runs.
        AdManager.payWithExtra(0, "b");
        assertEquals(Arrays.asList("PayCallback.handleResult(2,0,b)", "JavaInterface.handleResult(2,0,b)"), PayTest.heard());
        // Leaves the guard window closed for the next test, since the game and the SDK are shared.
        PayTest.waitOutPayGuard();
    }

    @Test
    public void unknownProductsGetTheTipAndAnEmptyHandlerNameThrows() {
        AdManager.payByName("gems_5");
        assertEquals("计费点不存在", latestTip());
        AdManager.payByProductId("gems_5", 1, 1);
        assertEquals("计费点不存在", latestTip());
        AdManager.purchaseByName("gems_5");
        assertEquals("计费点不存在", latestTip());
        // Unknown products get only the tip; nothing is sent to the game.
        assertEquals(Arrays.asList(), PayTest.heard());
        try {
            // An empty handler name throws, and the handler name set before stays in place.
            AdManager.setPayHandlerName("");
            fail();
        } catch (NullPointerException expected) {
            assertEquals("PayCallback", PayManager.unityCallback);
        }
    }

    private static String latestTip() {
        // Lets the tip dialog show before it is read. The reset keeps the next call from reading
        // the same dialog again.
        SdkTestSupport.run(50);
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        // The list's id is looked up by name at run time; its first adapter item holds the tip
        // text.
        ListView list = d.findViewById(d.getContext().getResources().getIdentifier("dialog_lv", "id", d.getContext().getPackageName()));
        return (String) list.getAdapter().getItem(0);
    }
}
