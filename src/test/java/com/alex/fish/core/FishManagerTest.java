/*
 * Checks FishManager through the example's GameActivity on the device that SdkTestBase sets up.
 * The tests cover how init's six keys switch the analytics, share and AppLog parts on, and the
 * version-code wipe of cached data. They also cover the OAID and window setup in onCreate, the
 * lifecycle forwarded to the unit, and channel results reaching the engine on the GL thread.
 * Further tests cover permission answers routed by request code and the fallback order of device
 * ids, with ShadowLog tags showing which library calls were made.
 */
package com.alex.fish.core;

import android.Manifest;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.ly.sdk.unit.LYSDKUnitLogic;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import example.FishExample;
import standin.EngineStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FishManagerTest extends SdkTestBase {
    /**
     * The shared singleton, so each test sets the state it needs; SdkTestBase resets the static
     * flags, OAID and listener first.
     */
    private final FishManager fish = FishManager.getInstance();

    private File touch(File dir) throws Exception {
        File file = new File(dir, "old");
        // Requiring createNewFile to succeed proves the file was absent, so a second touch after a
        // wipe also confirms the wipe.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void initSetsUpUmengAndWipesOnceWhenTheVersionCodeRises() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("cache_controller", 0);
        // A recorded version of 0 is below the installed one, so init deletes the cache and files
        // contents and stores the installed code, which the test expects to be 1.
        prefs.edit().putLong("version_code", 0).commit();
        File cached = touch(app.getCacheDir());
        File saved = touch(app.getFilesDir());
        fish.init(app, "um", "wx", "wxs", "qq", "qqs", "");
        assertFalse(cached.exists());
        assertFalse(saved.exists());
        assertEquals(1, prefs.getLong("version_code", -1));
        assertEquals("init appKey=um channel=official deviceType=1", logs("UMConfigure").get(0));
        assertEquals(2, logs("PlatformConfig").size());

        // same version again, then a recorded version above the installed one: no wipe
        cached = touch(app.getCacheDir());
        fish.init(app, "um", "", "", "", "", "");
        assertTrue(cached.exists());
        prefs.edit().putLong("version_code", 5).commit();
        fish.init(app, "um", "", "", "", "", "");
        assertTrue(cached.exists());
    }

    @Test
    public void supportFlagsAndShareKeysFollowInitKeys() {
        // With the first key empty, the UMConfigure and PlatformConfig steps never run and share
        // support reads false even though share keys are given. The sixth key alone turns on
        // supportJrttSDK.
        fish.init(app, "", "wx", "wxs", "qq", "qqs", "jrtt");
        assertFalse(fish.supportUmeng());
        assertFalse(fish.supportWXShare());
        assertFalse(fish.supportQQShare());
        assertTrue(fish.supportJrttSDK());
        assertTrue(logs("UMConfigure").isEmpty());
        assertTrue(logs("PlatformConfig").isEmpty());

        // A share platform needs both its id and its secret: the QQ secret is empty here, so only
        // the WX setup is logged.
        fish.init(app, "um", "wx", "wxs", "qq", "", "");
        assertTrue(fish.supportWXShare());
        assertFalse(fish.supportQQShare());
        assertFalse(fish.supportJrttSDK());
        assertEquals("[setWeixin wx]", logs("PlatformConfig").toString());
    }

    @Test
    public void attachBaseContextEntersOaidLibraryUnlessDisabled() {
        fish.attachBaseContext(app);
        assertEquals(1, logs("JLibrary").size());
        // After forceDisableOAID, neither a second attachBaseContext nor onCreate touches the OAID
        // libraries; SdkTestBase clears the flag again through reflection.
        fish.forceDisableOAID();
        fish.attachBaseContext(app);
        start("", "", "", "", "", "");
        assertEquals(1, logs("JLibrary").size());
        assertTrue(logs("MdidSdkHelper").isEmpty());
    }

    @Test
    public void onCreateSetsWindowFlagsStartsUmengAndAsksForOaid() {
        start("um", "", "", "", "", "");
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(1, logs("UMGameAgent").stream().filter(m -> m.startsWith("init")).count());
        assertEquals(1, logs("MdidSdkHelper").size());
        assertEquals("", fish.fetchOAID());
    }

    private boolean screenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void lifecycleReachesTheUnitAndTogglesScreenOn() {
        start("um", "", "", "", "", "");
        // setup left the Activity resumed, so this first pause clears keep-screen-on, and the
        // unit's log starts with setup's doResume.
        controller.pause();
        assertFalse(screenOn());
        controller.resume();
        assertTrue(screenOn());
        controller.pause().stop();
        assertFalse(screenOn());
        controller.destroy();
        assertEquals("[doResume, doPause, doResume, doPause, doStop, doDestory]", logs("LYSDKUnit").toString());
        assertEquals(4, logs("UMGameAgent").stream().filter(m -> m.startsWith("onResume") || m.startsWith("onPause")).count());
    }

    @Test
    public void onCreateViewMakesTheLogicUnitAndAnswersReachTheGlThread() throws Exception {
        start("", "", "", "", "", "");
        assertTrue(unit() instanceof LYSDKUnitLogic);
        fish.onLogin(true, 0, "{\"uid\":\"7\"}");
        EngineStandIn.Callback login = answer();
        assertEquals("doLogin true 0 {\"uid\":\"7\"}", login.toString());
        // Engine answers run on the view's GL thread, whose name GLSurfaceView starts with
        // GLThread.
        assertTrue(login.thread.startsWith("GLThread"));
    }

    @Test
    public void channelResultsReachTheEngine() throws Exception {
        start("", "", "", "", "", "");
        // A success gives code 0, a failure keeps its code and message, and a cancel gives -1 with
        // cancel true in the JSON, so the engine can tell the two apart. Account logout and switch
        // answer forceLogout and doSwitch with empty messages.
        fish.onPaySuccess();
        EngineStandIn.Callback paid = answer();
        assertEquals("doPay true 0", paid.method + " " + paid.success + " " + paid.code);
        assertFalse(new JSONObject(paid.msg).getBoolean("cancel"));
        fish.onPayFail(-5, "declined");
        EngineStandIn.Callback failed = answer();
        assertEquals("doPay false -5 declined", failed.method + " " + failed.success + " " + failed.code + " " + new JSONObject(failed.msg).getString("msg"));
        assertFalse(new JSONObject(failed.msg).getBoolean("cancel"));
        fish.onPayCancel();
        EngineStandIn.Callback cancelled = answer();
        assertEquals("doPay false -1", cancelled.method + " " + cancelled.success + " " + cancelled.code);
        assertTrue(new JSONObject(cancelled.msg).getBoolean("cancel"));
        fish.onAccountLogout();
        assertEquals("forceLogout false 0 ", answer().toString());
        fish.onAcccountSwitch();
        assertEquals("doSwitch true 0 ", answer().toString());
    }

    @Test
    public void permissionResultsRouteByRequestCode() throws Exception {
        start("", "", "", "", "", "jrtt");
        // An initRequestFlag answer, even with empty arrays, starts AppLog, whose second log line
        // is its init.
        activity.onRequestPermissionsResult(FishManager.initRequestFlag, new String[0], new int[0]);
        assertEquals("init appId=jrtt channel=official uriConfig=0 enablePlay=true", logs("AppLog").get(1));

        // pending album save and APK download, their permissions still denied on retry
        unit().doReport("{\"saveAlbum\":1,\"imageURL\":\"" + host() + "/a.png\"}");
        idle();
        assertEquals(FishManager.savePictureFlag, shadowOf(activity).getLastRequestedPermission().requestCode);
        FishExample.answerPermissions(activity, false);
        // A denied album save answers failure with -3, while a denied install still answers
        // success with code 2; no request ever reaches the host.
        assertEquals("doReport false -3 saveAlbum", answer().toString());
        unit().doReport("{\"updateAPK\":1,\"apkURL\":\"" + host() + "/a.apk\",\"version\":2}");
        idle();
        assertEquals(FishManager.requestInstallFlag, shadowOf(activity).getLastRequestedPermission().requestCode);
        FishExample.answerPermissions(activity, false);
        assertEquals("doReport true 2 updateAPK", answer().toString());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void channelIdComesFromAssetsAndIsEmptyBeforeInit() {
        // A fresh FishManager, not the singleton, gives an empty channel; after init, the
        // singleton reads official from the app's assets.
        assertEquals("", new FishManager().fetchChannelID());
        fish.init(app, "", "", "", "", "", "");
        assertEquals("official", fish.fetchChannelID());
    }

    @Test
    public void deviceUniqueIdFallsBackFromImeiToOaidToAndroidIdToMacToRandom() {
        start("", "", "", "", "", "");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", fish.fetchIMEI()); // API 29 and up give no IMEI
        // OAID comes before the Android ID that the base set for the device; clearing OAID falls
        // through to the Android ID.
        fish.setOaid("oaid-1");
        assertEquals("oaid-1", fish.fetchDeviceUniqueId());
        fish.setOaid("");
        assertEquals("5f3a9c27e81b04d6", fish.fetchDeviceUniqueId());

        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "");
        String mac = fish.fetchMacAddress();
        // The MAC is twelve upper-case hex digits or empty, and both outcomes are checked. With a
        // MAC, it becomes the id; without one, each call makes a new random 32-hex id.
        assertTrue(mac.matches("([0-9A-F]{12})?"));
        String id = fish.fetchDeviceUniqueId();
        if (mac.isEmpty()) {
            assertTrue(id.matches("[0-9a-f]{32}"));
            assertNotEquals(id, fish.fetchDeviceUniqueId());
        } else {
            assertEquals(mac, id);
        }
    }

    @Test
    public void supportV4ModeCountsPermissionsDeniedWithoutTheSupportLibrary() throws Exception {
        start("", "", "", "", "", "jrtt");
        // With support-v4 mode forced, doInit treats its permissions as denied yet asks for none,
        // so AppLog never starts.
        fish.forceAndroidSupportV4();
        grantDoInitPermissions();
        unit().doInit(activity, "{}");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logs("AppLog").isEmpty());

        // checkUpdateAPK is not offered, so the next check is the first answer
        unit().doReport("{\"checkUpdateAPK\":1}");
        unit().doReport("{\"checkSave\":1}");
        assertEquals("doReport true 0 checkSave", answer().toString());
    }
}
