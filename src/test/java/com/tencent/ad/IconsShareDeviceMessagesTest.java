package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.ads.Logger;
import com.tencent.jstoandroid.api.JTASdkApi;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/** Jobs 9 to 12 (promo icons, share, device and utilities, messages) for the example game (ad_types 1), landscape 960x540 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class IconsShareDeviceMessagesTest {
    private SdkServer server = SdkTestSupport.server();
    private Activity activity;

    @Before
    public void start() throws InterruptedException {
        activity = SdkTestSupport.gameActivity();
        // the first start reads its strategy on the SDK's threads: let it finish while this test's server runs
        SdkTestSupport.startUnity(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The activity the SDK holds; device values are read from it, so it needs setting up as well
     * as the test's own activity.
     */
    private static Activity game() {
        return com.tencent.ads.AdController.getActivity();
    }

    /**
     * A depth-first search in child order that includes v itself; it returns the first view of the
     * type, or null.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void videoIconShowsItsDrawableWhereAskedAndATapShowsItsAd() {
        // 192x108 on the configured 1920x1080 screen, at 50% / 100% of the free space
        AdManager.showVideoIcon("v21", "21", 50, 100, 192, 108);
        SdkTestSupport.run(100);
        Dialog icon = AdManager.videoIconDialog;
        assertTrue(icon.isShowing());
        WindowManager.LayoutParams at = icon.getWindow().getAttributes();
        // The scale is 960/1920 = 0.5, so the icon is 96x54; x = 50% of (960 - 96) = 432 and y =
        // 100% of (540 - 54) = 486.
        assertEquals("432,486 96x54", at.x + "," + at.y + " " + at.width + "x" + at.height);
        icon.show(); // shown again: the same place and size
        at = icon.getWindow().getAttributes();
        assertEquals("432,486 96x54", at.x + "," + at.y + " " + at.width + "x" + at.height);
        ImageView image = (ImageView) find(icon.getWindow().getDecorView(), ImageView.class);
        assertNotNull(image.getDrawable());

        int msgs = UnityPlayer.messages.size();
        image.performClick();
        SdkTestSupport.run(3000);
        // A tap on the icon shows its ad, and Unity then receives handleResult(1).
        assertTrue(UnityPlayer.messages.subList(msgs, UnityPlayer.messages.size()).contains("AdVedioCallBack.handleResult(1)"));

        AdManager.showVideoIcon("v21", "21", 0, 0, 192, 108);
        SdkTestSupport.run(100);
        AdManager.hideVideoIconDialog();
        SdkTestSupport.run(100);
        assertFalse(AdManager.videoIconDialog.isShowing());
    }

    @Test
    public void iconsAnswerTouchesOnlyInsideAndPositionsOutsideCoverParamShowNothing() {
        Dialog before = AdManager.videoIconDialog;
        // Position 40 is not in coverParam: no new dialog is made, and the earlier one, if any,
        // stays hidden.
        AdManager.showVideoIcon("v40", "40", 0, 0, 192, 108);
        SdkTestSupport.run(100);
        assertSame(before, AdManager.videoIconDialog);
        assertFalse(before != null && before.isShowing());

        AdManager.showIcon("v21", "com.promo.game", 0, 0, 192, 108, true);
        SdkTestSupport.run(100);
        // The hit box is half-open: x in [0, 96) and y in [0, 54) for a 96x54 icon at 0,0.
        assertTrue(AdManager.isClickInIcon(0, 0) && AdManager.isClickInIcon(95, 53));
        assertFalse(AdManager.isClickInIcon(96, 10) || AdManager.isClickInIcon(10, 54));
        // The tag check also requires the package the icon was shown for.
        assertTrue(AdManager.isClickInIconTag(10, 10, "com.promo.game"));
        assertFalse(AdManager.isClickInIconTag(10, 10, "com.other.game"));

        AdManager.showVideoIconPop("v21", "com.promo.game", 100, 100, 192, 108, true);
        SdkTestSupport.run(100);
        // At 100%/100% the box spans 864 to 959 by 486 to 539, the bottom-right corner.
        assertTrue(AdManager.isClickInIcon(864, 486) && AdManager.isClickInIcon(959, 539));
        assertFalse(AdManager.isClickInIcon(10, 10));
        AdManager.hiddenVideoIcon();
        SdkTestSupport.run(100);
        // Once the icon is hidden, no point counts as a hit.
        assertFalse(AdManager.isClickInIcon(900, 500));
    }

    @Test
    public void shareWithHashtagSendsThePhotoAndHashtagAndDropsASecondCallWithinTwoSeconds() throws Exception {
        // A 3x2 PNG, sent as Base64, lets the test check the decoded bitmap's size.
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        String image = Base64.getEncoder().encodeToString(bytes.toByteArray());
        int shown = ShareDialog.shown.size();
        AdManager.shareWithHashtag("#mygame", image);
        SdkTestSupport.run(100);
        // This call comes within two seconds of the first and is dropped, so only one dialog
        // appears.
        AdManager.shareWithHashtag("#again", image);
        SdkTestSupport.run(100);
        assertEquals(shown + 1, ShareDialog.shown.size());
        SharePhotoContent content = ShareDialog.shown.get(shown);
        assertEquals("#mygame", content.getShareHashtag().getHashtag());
        Bitmap photo = content.getPhotos().get(0).getBitmap();
        assertEquals("3x2", photo.getWidth() + "x" + photo.getHeight());

        // Thread.sleep is used rather than SdkTestSupport.run because the two-second window passes
        // in real time.
        Thread.sleep(2500);
        AdManager.shareWithHashtag("#later", image);
        SdkTestSupport.run(100);
        assertEquals("#later", ShareDialog.shown.get(shown + 1).getShareHashtag().getHashtag());

        // a device that cannot share: nothing is shared and no loading dialog is left up
        Thread.sleep(2500);
        ShareDialog.showable = false;
        AdManager.shareWithHashtag("#cannot", image);
        SdkTestSupport.run(100);
        // showable is restored so later shares work again.
        ShareDialog.showable = true;
        // Nothing was added by the call that could not share.
        assertEquals(shown + 2, ShareDialog.shown.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceValuesAndUtilitiesAnswerForThisDeviceAndApp() throws Exception {
        for (Context c : new Context[] {game(), activity}) {
            // Both contexts get the operator, because the SDK and the H5 bridge read from
            // different activities.
            shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        StringBuilder sha = new StringBuilder();
        // Flag 64 is PackageManager.GET_SIGNATURES; the expected value is the SHA-1 of the first
        // signature as upper-case hex bytes joined by ':'.
        for (byte b : sha1.digest(game().getPackageManager().getPackageInfo(game().getPackageName(), 64).signatures[0].toByteArray())) {
            sha.append(sha.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        assertEquals(sha.toString(), AdManager.getSha());
        assertEquals(SdkTestSupport.ANDROID_ID, AdManager.getAndroidId());
        // The device token and mnc both report the whole operator string.
        assertEquals("310260", AdManager.getDeviceToken());
        JSONObject params = new JSONObject(AdManager.getDeviceParams());
        assertEquals("1001 7 com.tencent.ad 310260 " + SdkTestSupport.ANDROID_ID + " " + sha,
                params.getString("gameId") + " " + params.getString("channel_id") + " " + params.getString("packageName") + " "
                        + params.getString("mnc") + " " + params.getString("android_id") + " " + params.getString("sha1"));

        String secret = AdManager.encrypt("k3y!Game", "text to hide");
        // encrypt is checked by decrypting with DES/CBC/PKCS5Padding, using the key's 8 bytes as
        // both key and IV.
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("k3y!Game".getBytes())),
                new IvParameterSpec("k3y!Game".getBytes()));
        // The MIME decoder also accepts the Base64 text if it is broken into lines.
        assertEquals("text to hide", new String(des.doFinal(Base64.getMimeDecoder().decode(secret))));

        // A model name with spaces and '&' checks URL encoding: it must appear as
        // "Pixel+7+%26+Pro" with no line break.
        ShadowBuild.setModel("Pixel 7 & Pro");
        JTASdkApi h5 = new JTASdkApi(activity, new WebView(activity));
        String url = h5.getIconListUrl();
        assertTrue(url, url.contains("&device=Pixel+7+%26+Pro&") && !url.contains("\n"));
        assertTrue(url, url.startsWith("http://c.alpha-service.example/sdk/list?gameId=1001&channel_id=7&"));
        assertTrue(url, url.contains("&packageName=com.tencent.ad&") && url.contains("&mnc=310260&android_id=" + SdkTestSupport.ANDROID_ID + "&")
                && url.contains("&sha1=" + sha + "&"));
        assertTrue(h5.isApkInstall("com.facebook.katana"));
        assertFalse(h5.isApkInstall("com.not.installed"));

        // An empty package opens nothing.
        h5.gotoMarket("");
        SdkTestSupport.run(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        h5.gotoMarket("com.promo.game");
        SdkTestSupport.run(100);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.promo.game com.android.vending",
                market.getAction() + " " + market.getData() + " " + market.getPackage());
        shadowOf(activity.getApplication()).checkActivities(true); // no store app on this device: nothing opens
        h5.gotoMarket("com.promo.game");
        SdkTestSupport.run(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);

        h5.showToast("from the page");
        SdkTestSupport.run(100);
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());
        // Logger writes only while debugEnabled is set; it is turned off again right after the
        // call.
        Logger.debugEnabled = true;
        h5.showLog("page says hi");
        Logger.debugEnabled = false;
        assertEquals("JSLog <--> page says hi", ShadowLog.getLogsForTag("Logger").get(ShadowLog.getLogsForTag("Logger").size() - 1).msg);
    }

    /** Turns System.exit into an exception that records its status, so the test JVM lives on. */
    private static final class NoExit extends SecurityManager {
        /**
         * Set just before the exception is thrown; null if exit was never called.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    /** Runs the main looper's due tasks with System.exit turned off; the status exit was called with, or null. */
    private static Integer idleWithoutExit() {
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // A blocked exit throws out of idle(), so tasks queued after the exit do not run.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            // Here the only SecurityException expected is the one from checkExit.
            assertNotNull(noExit.status);
        } finally {
            // Removed in finally so exit works normally again for later tests.
            System.setSecurityManager(null);
        }
        return noExit.status;
    }

    @Test
    public void messagesShowToastTipAndExitDialog() {
        AdManager.showToast("please wait");
        SdkTestSupport.run(100);
        assertEquals("please wait", ShadowToast.getTextOfLatestToast());

        AdManager.showTip("a tip");
        SdkTestSupport.run(100);
        Dialog tip = ShadowDialog.getLatestDialog();
        ListView list = (ListView) find(tip.getWindow().getDecorView(), ListView.class);
        // The tip's text sits in the first row of a list, and a tap on that row dismisses it.
        assertEquals("a tip", ((TextView) find(list.getChildAt(0), TextView.class)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(tip.isShowing());

        Activity exiting = SdkTestSupport.gameActivity();
        AdManager.showExitDialog(exiting, "Leave the game?");
        SdkTestSupport.run(100);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave the game?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button neither exits nor finishes the activity.
        assertNull(idleWithoutExit());
        assertFalse(exiting.isFinishing());

        AdManager.showExitDialog(exiting, "Leave the game?");
        SdkTestSupport.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button exits with status 0 and finishes the activity the dialog was shown
        // for.
        assertEquals(Integer.valueOf(0), idleWithoutExit());
        assertTrue(exiting.isFinishing());
    }

    @Test
    public void exitGameFinishesTheExitDialogsActivityAndExits() {
        Activity exiting = SdkTestSupport.gameActivity();
        AdManager.showExitDialog(exiting, "Leave the game?");
        SdkTestSupport.run(100);
        // exitGame has the same effect as the positive button on the exit dialog's activity.
        AdManager.exitGame();
        assertEquals(Integer.valueOf(0), idleWithoutExit());
        assertTrue(exiting.isFinishing());
    }
}
