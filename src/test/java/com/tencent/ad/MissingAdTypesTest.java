package com.tencent.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissingAdTypesTest {

    @Test
    public void startWithoutAdTypesCrashesOnPurpose() {
        Activity activity = SdkTestSupport.gameActivity();
        // Removing ad_types from the app's metadata before init is what makes init throw.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("ad_types");
        try {
            AdManager.init(activity);
            fail("a game without ad_types must not start");
        } catch (NullPointerException expected) {
            assertFalse(AdManager.canShowAd());
        }
    }
}
