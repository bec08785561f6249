/*
 * Drives the SDK unit built for GameActivity through its engine-facing calls and checks what
 * reaches the listener, the engine and the device. doInit, doLogin, doLogout, doExit and doPay go
 * to the listener. doReport carries many JSON commands, from event reports and capability checks
 * to share, album save, clipboard, APK update and IP lookup, each answered as a doReport callback.
 * Downloads hit SdkTestBase's loopback host, permission requests are answered with
 * FishExample.answerPermissions, and the IP lookup goes through an IpLocationServer set as the
 * HTTP proxy.
 */
package com.ly.sdk.unit;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.alex.fish.core.FishManager;
import com.alex.fish.core.SdkTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import example.FishExample;
import standin.EngineStandIn;
import standin.IpLocationServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LYSDKUnitLogicTest extends SdkTestBase {
    /**
     * A share request whose shareState is filled in with String.format; the tests use 1 and 0.
     */
    private static final String SHARE = "{\"isShare\":1,\"shareState\":%d,\"shareURL\":\"https://fish.test/p\",\"shareTitle\":\"T\",\"shareDescription\":\"D\",\"shareThumb\":\"https://fish.test/t.png\"}";

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void doInitStartsAppLogOnceAllPermissionsAreGranted() {
        start("", "", "", "", "", "jrtt");
        grantDoInitPermissions();
        unit().doInit(activity, "{}");
        // With every doInit permission granted, the listener gets start, nothing is requested, and
        // AppLog logs twice.
        assertEquals("start", event());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, logs("AppLog").size());

        // one missing: it is asked for, and AppLog starts when the user grants it
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        unit().doInit(activity, "{}");
        // Only the missing permission is requested, under initRequestFlag, and granting it lets
        // AppLog start again, adding two more lines.
        assertEquals(FishManager.initRequestFlag, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("[android.permission.READ_PHONE_STATE]", Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(2, logs("AppLog").size());
        FishExample.answerPermissions(activity, true);
        assertEquals(4, logs("AppLog").size());
    }

    @Test
    public void doLoginReachesTheListenerOnTheMainThread() throws Exception {
        start("", "", "", "", "", "");
        Thread engine = new Thread(() -> unit().doLogin("{\"a\":1}"));
        // Calls from another thread as the engine would; join makes sure the call has posted its
        // work before event() idles the main looper.
        engine.start();
        engine.join();
        assertEquals("login {\"a\":1}", event());
        assertEquals(Looper.getMainLooper().getThread(), eventThread);
    }

    @Test
    public void doLogoutAndDoExitReachTheListener() {
        start("", "", "", "", "", "");
        unit().doLogout("{}");
        assertEquals("logout", event());
        unit().doExit();
        assertEquals("exit", event());
    }

    @Test
    public void doPayHandsTheOrderToTheListenerAndRefusesBadJson() throws Exception {
        start("", "", "", "", "", "");
        unit().doPay("{\"order\":\"A1\",\"ext\":\"42-7-x\",\"amount\":6,\"productName\":\"Pearls\",\"productDesc\":\"60 pearls\",\"rechargeId\":\"r6\"}");
        // Fields reach onGamePay as order, role, recharge id, name, description, amount and ext;
        // the role id 42 is taken from the leading part of ext.
        assertEquals("pay A1 42 r6 Pearls 60 pearls 6 42-7-x", event());
        unit().doPay("{\"order\":\"A2\"}");
        // A pay request missing its fields answers -999 with success false, and the listener is
        // never called.
        assertEquals("doPay false -999 支付参数格式不正确", answer().toString());
        assertNull(event());
    }

    @Test
    public void gameEventsSignInAndUploadWithDeviceAndChannelInfo() throws Exception {
        start("um", "", "", "", "", "");
        FishManager.getInstance().setChannelInfo("ch-9");
        unit().doReport("{\"action\":\"register\",\"scene\":\"s\",\"roleId\":\"41\",\"reportURL\":\"" + host() + "/reportBuildUser?\"}");
        assertEquals("report register s 41", event());
        unit().doReport("{\"action\":\"login\",\"scene\":\"lobby\",\"roleId\":\"42\",\"reportURL\":\"" + host() + "/report?\"}");
        assertEquals("report login lobby 42", event());
        // Entries 0 and 1 are UMGameAgent's init and onResume lines, so the two sign-ins, one for
        // each reported role, are entries 2 and 3.
        assertEquals("[onProfileSignIn 41, onProfileSignIn 42]", logs("UMGameAgent").subList(2, 4).toString());
        // The reportURL ends in ?, so the query is appended to it directly. The first request the
        // host records is the login upload with role 42, the device ids, the package name and the
        // channel info.
        String upload = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("/report?os=0&roleId=42&imei=&androidId=5f3a9c27e81b04d6&mac="));
        assertTrue(upload, upload.endsWith("&oaid=&pkgName=com.alex.fish.core&channelInfo=ch-9"));
    }

    @Test
    public void gameEventsGoToAppLogInsteadOfUploadWhenItIsOn() throws Exception {
        start("", "", "", "", "", "jrtt");
        unit().doReport("{\"action\":\"register\",\"scene\":\"s\",\"roleId\":\"42\",\"reportURL\":\"" + host() + "/report?\"}");
        unit().doReport("{\"action\":\"paySuccess\",\"scene\":\"s\",\"roleId\":\"42\",\"reportURL\":\"" + host() + "/report?\",\"rechargeId\":\"r6\",\"productName\":\"Pearls\",\"amount\":6}");
        idle();
        // With the sixth key on, register and paySuccess become GameReportHelper events, and no
        // upload reaches the host within a second.
        assertEquals("[onEventRegister mobile true, onEventPurchase 道具 Pearls r6 1 default ¥ true 6]", logs("GameReportHelper").toString());
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void capabilityChecksAnswerWhatIsSupported() throws Exception {
        start("um", "wx", "wxs", "", "", "");
        for (String check : Arrays.asList("checkShare", "checkShareCallbcak", "checkSave", "checkClipboard", "checkGetIpAddress", "checkUpdateAPK")) {
            // With the analytics and WX keys, every check answers success with code 0. The message
            // is the check's own name, except for checkShare, which answers canShare.
            unit().doReport("{\"" + check + "\":1}");
            assertEquals("doReport true 0 " + (check.equals("checkShare") ? "canShare" : check), answer().toString());
        }
        FishManager.getInstance().init(app, "um", "", "", "", "", "");
        unit().doReport("{\"checkShare\":1}");
        unit().doReport("{\"checkShareCallbcak\":1}");
        unit().doReport("{\"checkSave\":1}");
        // After init drops the share keys, the two share checks give no answer, so the next answer
        // is checkSave's.
        assertEquals("doReport true 0 checkSave", answer().toString());
    }

    @Test
    public void isShareOpensTheBoardForConfiguredPlatformsAndAnswersItsResults() throws Exception {
        start("um", "wx", "wxs", "qq", "qqs", "");
        unit().doReport(String.format(SHARE, 1));
        // shareState 1 answers twice: first success with code 0, then success with code -2.
        assertEquals("doReport true 0 isShare", answer().toString());
        assertEquals("doReport true -2 isShare", answer().toString());
        FishManager.getInstance().init(app, "um", "wx", "wxs", "", "", "");
        unit().doReport(String.format(SHARE, 0));
        answer();
        answer();
        // shareState 1 shares a web page with its title and thumb to QQ and both WX targets.
        // shareState 0 shares only the image, and with the QQ keys gone, QQ is left off.
        assertEquals("[open [QQ, WEIXIN, WEIXIN_CIRCLE] web https://fish.test/p \"T\" image https://fish.test/t.png, "
                + "open [WEIXIN, WEIXIN_CIRCLE] image https://fish.test/t.png]", logs("ShareAction").toString());
    }

    @Test
    public void saveAlbumDrawsTheQrCodeAndSavesAJpegAfterThePermissionIsGranted() throws Exception {
        start("", "", "", "", "", "");
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/invite.png", png.toByteArray());
        // The qrCode text is drawn into the downloaded image at qrPosition, and the result is
        // saved as saveName under DCIM/Camera.
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/invite.png\",\"qrCode\":\"https://fish.test\",\"qrPosition\":\"20,20,92\",\"saveName\":\"i.jpg\"}");
        idle();
        // No storage permission has been granted yet, so the download waits on a savePictureFlag
        // request until it is granted.
        assertEquals(FishManager.savePictureFlag, shadowOf(activity).getLastRequestedPermission().requestCode);
        FishExample.answerPermissions(activity, true);
        assertEquals("doReport true 0 saveAlbum", answer().toString());

        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/i.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, image.getWidth());
        // A point outside the QR area stays red; the threshold of 200 allows for JPEG loss.
        assertTrue(Color.red(image.getPixel(150, 150)) > 200);
        assertTrue(Color.red(image.getPixel(38, 38)) < 60); // the centre of the QR code's finder
        // Waits up to 100 times 20 ms, about two seconds, for the scan broadcast.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(20); // the download thread broadcasts just after it answers
        }
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The replace folds a doubled slash in the broadcast path so that it compares equal to the
        // saved file's path.
        assertEquals(saved.getPath(), scan.getData().getPath().replace("//", "/"));
    }

    @Test
    public void saveAlbumAnswersFailedDownloadsAndUnreadableImagesAndRetriesABrokenOffDownload() throws Exception {
        start("", "", "", "", "", "");
        grantStorage();
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/missing.png\"}");
        // A 404 answers -2, and a body that fails to decode as an image answers -1.
        assertEquals("doReport false -2 saveAlbum", answer().toString());
        // a download that breaks off leaves no cache file, so the next request downloads again
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/cut.png", png.toByteArray());
        dropped.add("/cut.png");
        // The first request for /cut.png is cut off halfway and answers -2; the retry gets the
        // full body.
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/cut.png\"}");
        assertEquals("doReport false -2 saveAlbum", answer().toString());
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/cut.png\"}");
        assertEquals("doReport true 0 saveAlbum", answer().toString());
        files.put("/text.png", "not an image".getBytes());
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/text.png\"}");
        assertEquals("doReport false -1 saveAlbum", answer().toString());
    }

    @Test
    public void copyToClipboardPutsTheContentOnTheClipboard() {
        start("", "", "", "", "", "");
        unit().doReport("{\"copyToClipboard\":1,\"content\":\"invite 42\"}");
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void updateApkDownloadsWithProgressAndOffersTheInstall() throws Exception {
        start("", "", "", "", "", "");
        byte[] apk = new byte[3000];
        Arrays.fill(apk, (byte) 7);
        files.put("/fish.apk", apk);
        unit().doReport("{\"updateAPK\":1,\"apkURL\":\"" + host() + "/fish.apk\",\"version\":7}");
        idle();
        // The install flow first asks under requestInstallFlag; granting starts the download.
        assertEquals(FishManager.requestInstallFlag, shadowOf(activity).getLastRequestedPermission().requestCode);
        FishExample.answerPermissions(activity, true);
        EngineStandIn.Callback answer = answer();
        String progress = null;
        // Progress answers arrive with code -99 and a message of the form updateAPK_done_total;
        // for 3000 bytes, the last one reads updateAPK_3000_3000 before the final success.
        while (answer.code == -99) {
            progress = answer.msg;
            answer = answer();
        }
        assertEquals("updateAPK_3000_3000", progress);
        assertEquals("doReport true 0 updateAPK", answer.toString());
        // The file name joins the channel, official here, and the version 7.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/by_official_7.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent opens the APK through the app's content provider URI rather than a
        // file path.
        assertEquals("content://com.alex.fish.core.core_provider/download/by_official_7.apk", install.getData().toString());
    }

    @Test
    public void updateApkAnswersAFailedDownload() throws Exception {
        start("", "", "", "", "", "");
        grantStorage();
        unit().doReport("{\"updateAPK\":1,\"apkURL\":\"" + host() + "/missing.apk\",\"version\":8}");
        // A failed APK download answers success true with code 1, unlike the album save's -2.
        assertEquals("doReport true 1 updateAPK", answer().toString());
    }

    @Test
    public void ipAddressAnswersTheCallersCityOrNull() throws Exception {
        start("", "", "", "", "", "");
        // The same lookup runs against two tables: the one covering the loopback range answers
        // with the city after @, and the other answers false -1 with null.
        for (List<String> table : Arrays.asList(Arrays.asList("10.0.0.0/8 Wuhan", "127.0.0.0/8 Hangzhou"), Arrays.asList("10.0.0.0/8 Wuhan"))) {
            IpLocationServer location = new IpLocationServer(table);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(location.port()));
            try {
                unit().doReport("{\"IpAddress\":1}");
                assertEquals(table.size() == 2 ? "doReport true 0 IpAddress@Hangzhou" : "doReport false -1 IpAddress@null", answer().toString());
            } finally {
                // Clearing the proxy properties and stopping the server keeps them from reaching
                // later tests, even when the assertion fails.
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                location.stop();
            }
        }
    }
}
