package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.ads.AdResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.SdkServer;

/** A game build whose pay config is missing: the alerts, and a purchase that cannot start. */
@RunWith(RobolectricTestRunner.class)
public class PayConfigMissingTest {
    private SdkServer server = SdkTestSupport.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMissingPayConfigRaisesTheAlertsAndPurchasesFail() {
        Activity game = SdkTestSupport.gameActivity();
        // game 1002: its scrambled asset names are not in this build
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString("cgId", "7_1002");
        AdManager.init(game);
        SdkTestSupport.run(2000);
        List<String> alerts = new ArrayList<String>();
        // Only alert dialogs are collected, in the order they were shown. All three messages must
        // appear, in that order.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog) alerts.add(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()));
        }
        assertEquals(Arrays.asList("请检查" + AdResources.ResourcePaths.getPayConfig() + "文件是否存在",
                "配置文件错误，格式不对，请检查", "请确认配置文件Channel值"), alerts);

        // Drops the start's messages so only the pay result below is compared.
        PayTest.heard();
        AdManager.pay(0);
        // Without a pay config no PayUI starts; failure code 2 is heard with an empty extra.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("PayCallback.handleResult(2,0,)", "JavaInterface.handleResult(2,0,)"), PayTest.heard());
    }
}
