/*
 * Serves as one process-wide object that an Android game host calls from its Application and
 * Activity callbacks, passing the work on to third-party SDKs. init stores the SDK keys and
 * configures Umeng sharing. On a newer version code it also wipes the cache, files, preferences
 * and databases. attachBaseContext and onCreate start the OAID libraries unless forceDisableOAID
 * was called earlier. onCreateView hands the GL view to LYSDKManager, whose SDK unit then receives
 * the lifecycle calls, and the login, pay, logout and switch methods report results through its
 * nativeCallback. The fetch methods read device identifiers, which fetchDeviceUniqueId tries in a
 * fixed fallback order; fetchIMEI and fetchAndroidID read the stored Activity, so onCreate or
 * onCreateView must have run first.
 */
package com.alex.fish.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.unit.LYSDKUnitLogic;
import com.ly.sdk.util.LYSDKUtil;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class FishManager {
    /**
     * Request codes that onRequestPermissionsResult matches; they must differ from any other
     * request code the host activity uses, or the wrong branch runs.
     */
    public static final int initRequestFlag = 999;
    public static final int savePictureFlag = 998;
    public static final int requestInstallFlag = 997;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static FishManager instance = new FishManager();

    /**
     * Assigned by init; fetchChannelID and fetchIMEI return early while it is still null.
     */
    private Application application = null;
    /**
     * Assigned by onCreate and again by onCreateView; fetchIMEI, fetchAndroidID and the Jrtt setup
     * use it without a null check.
     */
    private Activity activity = null;
    /**
     * An empty key means the matching SDK is off, since the support checks test only lengths; init
     * stores its arguments unchanged, so a null key makes those length checks throw.
     */
    private String umAppKey = "";
    private String wxAppID = "";
    private String wxAppSecret = "";
    private String qqAppID = "";
    private String qqAppSecret = "";
    private String jrttAppID = "";
    /**
     * Filled asynchronously by the OAID listener in onCreate or by setOaid; until then it is empty
     * and fetchDeviceUniqueId falls through to the Android ID.
     */
    private String oaid = "";

    private FishLifeCycleListener listener = null;

    public String channelInfo = "";

    public static FishManager getInstance() {
        return instance;
    }

    public void init(Application app, String umAppKey, String wxAppID, String wxAppSecret, String qqAppID, String qqAppSecret, String jrttAppID) {
        application = app;
        this.umAppKey = umAppKey;
        this.wxAppID = wxAppID;
        this.wxAppSecret = wxAppSecret;
        this.qqAppID = qqAppID;
        this.qqAppSecret = qqAppSecret;
        this.jrttAppID = jrttAppID;

        // umeng初始化
        if(this.umAppKey.length() > 0) {
            // fetchChannelID already works here because application was assigned above; the share
            // platforms are registered only inside this branch, the same rule that supportWXShare
            // and supportQQShare apply.
            UMConfigure.init(app, umAppKey, fetchChannelID(), UMConfigure.DEVICE_TYPE_PHONE, "");

            if (wxAppID.length() > 0 && wxAppSecret.length() > 0) {
                PlatformConfig.setWeixin(wxAppID, wxAppSecret);
            }
            if(qqAppID.length() > 0 && qqAppSecret.length() > 0) {
                PlatformConfig.setQQZone(qqAppID, qqAppSecret);
            }
        }

        // Sets ActivityThread's mHiddenApiWarningShown flag to true through reflection; if a
        // class, method or field is absent on the running Android version, the exception is only
        // printed and init carries on.
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> ctr = clazz.getDeclaredConstructor(String.class);
            ctr.setAccessible(true);

            Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClz.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);

        }catch (Exception e) {
            e.printStackTrace();
        }

        // 清理缓存
        SharedPreferences preferences = app.getSharedPreferences("cache_controller", Context.MODE_PRIVATE);
        // The -1 default makes a first install count as older, so the wipe runs then too; for
        // example stored 12 and installed 13 wipes and stores 13, and the next launch of 13 skips
        // it.
        long version_code = preferences.getLong("version_code", -1);
        long newVersionCode = getAppVersionCode(app);
        if (version_code < newVersionCode) { // 需要清除程序缓存
            deleteFilesByDirectory(app.getCacheDir());
            deleteFilesByDirectory(app.getFilesDir());
            // External cache is touched only while external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                deleteFilesByDirectory(app.getExternalCacheDir());
            }
            // This also deletes the cache_controller preferences file on disk; the new version
            // code is then written through the preferences object that is still open.
            deleteFilesByDirectory(new File("/data/data/" + app.getPackageName() + "/shared_prefs"));
            deleteFilesByDirectory(new File("/data/data/" + app.getPackageName() + "/databases"));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("version_code", newVersionCode);
            // commit writes synchronously, so the stored code is in place before init returns and
            // the wipe does not repeat on the next launch.
            editor.commit();
        }

    }

    public void setListener(FishLifeCycleListener listener) {
        this.listener = listener;
    }
    public FishLifeCycleListener getListener() {
        return this.listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getJrttAppID() {
        return jrttAppID;
    }

    /// 强制使用support v4
    public static boolean forceAndroidSupportV4 = false;
    /**
     * Switches fetchIMEI to the reflective support-library permission check instead of
     * ContextCompat.
     */
    public void forceAndroidSupportV4() {
        forceAndroidSupportV4 = true;
    }

    /**
     * Must be set before attachBaseContext and onCreate to skip both OAID libraries; oaid then
     * stays empty unless setOaid supplies one.
     */
    private static boolean forceDisableOAID = false;
    public void forceDisableOAID() {
        forceDisableOAID = true;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Any Throwable from JLibrary.InitEntry, checked ones included, is rethrown unchanged through
     * sneakyThrow, so the host's attachBaseContext fails with the original error.
     */
    public void attachBaseContext(Context base) {
        try {
            if(!forceDisableOAID) {
                JLibrary.InitEntry(base);
            }
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Activity onCreate
    public void onCreate(Activity act) {
        activity = act;
        // 恒亮屏幕 start
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 恒亮屏幕 end

        // 全屏 start
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 全屏 end

        if(supportUmeng()) {
            // 友盟
            UMGameAgent.init(act);
        }

        // The OAID arrives in a callback; only a device that reports support writes it, so on
        // other devices oaid stays empty.
        if(!forceDisableOAID) {
            // 获取OAID
            MdidSdkHelper.InitSdk(act, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    //通过isSupport和idSupplier进行获取参数
                    if (isSupport) {
                        // Written through getInstance, which is the same object as this because
                        // the class is a singleton.
                        FishManager.getInstance().oaid = idSupplier.getOAID();
                    }
                }
            });
        }
    }

    // Activity onResume
    public void onResume(Activity act) {
        // Each lifecycle forwarder checks getSDKUnit for null first, so these methods can run
        // while no SDK unit is present.
        if (LYSDKManager.getInstance().getSDKUnit() != null) {
            LYSDKManager.getInstance().getSDKUnit().doResume();
        }

        // Keep-screen-on is set again on resume because onPause, onStop and onDestroy clear it.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(supportUmeng()) {
            // 友盟统计
            UMGameAgent.onResume(act);
        }
    }

    // Activity onPause
    public void onPause(Activity act) {
        if (LYSDKManager.getInstance().getSDKUnit() != null) {
            LYSDKManager.getInstance().getSDKUnit().doPause();
        }

        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(supportUmeng()) {
            // 友盟统计
            UMGameAgent.onPause(act);
        }
    }

    // Activity onStop
    public void onStop(Activity act) {
        if (LYSDKManager.getInstance().getSDKUnit() != null) {
            LYSDKManager.getInstance().getSDKUnit().doStop();
        }

        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Activity onDestroy
    public void onDestroy(Activity act) {
        if (LYSDKManager.getInstance().getSDKUnit() != null) {
            LYSDKManager.getInstance().getSDKUnit().doDestory();
        }

        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 授权通过
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is never read, so each branch runs on any reply to its request code,
        // whether or not permission was granted.
        if(requestCode == FishManager.savePictureFlag) { // 保存图片
            // 执行缓存的保存操作
            LYSDKUnitLogic.restoreSaveBitmap();
        } else if(requestCode == FishManager.initRequestFlag) { // 初始化
            if(supportJrttSDK()) {
                // 初始化今日头条SDK
                final InitConfig config = new InitConfig(getJrttAppID(), fetchChannelID());
                config.setUriConfig(0);
                config.setEnablePlay(true);
                AppLog.setEnableLog(false);
                // Uses the stored activity, so onCreate or onCreateView must have run before this
                // reply arrives.
                AppLog.init(getActivity(), config);
            }
        }else if(requestCode == FishManager.requestInstallFlag) { // 请求安装
            // 执行缓存的安装操作
            LYSDKUnitLogic.restoreDownloadAPK();
        }
    }

    // GLSurfaceView 初始化
    public void onCreateView(GLSurfaceView glSurfaceView, Activity act) {
        activity = act;
        // Stores the activity again, then sets up LYSDKManager with the GL view; the SDK-unit
        // calls and nativeCallback results below go through it.
        LYSDKManager.getInstance().init(act, glSurfaceView);
    }

    // 登录支持
    public void onLogin(boolean success, int code, String msg) {
        // The result methods differ only in the action name, success flag, code and message passed
        // to nativeCallback.
        LYSDKManager.getInstance().nativeCallback("doLogin", success, code, msg);
    }

    // 充值支持
    public void onPaySuccess() {
        LYSDKManager.getInstance().nativeCallback("doPay", true, 0, LYSDKUtil.makePayCallbackResultMsg("", "支付成功"));
    }

    public void onPayFail(int code, String msg) {
        LYSDKManager.getInstance().nativeCallback("doPay", false, code, LYSDKUtil.makePayCallbackResultMsg("", msg));
    }

    public void onPayCancel() {
        // Cancel reports code -1 and uses the cancel-action message builder, while a failure
        // passes the caller's code through unchanged.
        LYSDKManager.getInstance().nativeCallback("doPay", false, -1, LYSDKUtil.makePayCallbackResultMsgWithCancelAction("", "取消支付"));
    }

    // 账号登出
    public void onAccountLogout() {
        LYSDKManager.getInstance().nativeCallback("forceLogout", false, 0, "");
    }

    // 账号切换
    public void onAcccountSwitch() {
        LYSDKManager.getInstance().nativeCallback("doSwitch", true, 0, "");
    }

    // 获取渠道号
    @NonNull
    public String fetchChannelID() {
        // Before init it returns an empty string, not the "by" default.
        if(application == null) {
            System.out.println("FishCore: fetchChannelID调用失败，未初始化");
            return "";
        }

        // Kept when channel.txt is missing, unreadable, not JSON or lacks umChannel.
        String channelID = "by";

        // 读取assets文件中的channel.txt，内容为JSON，渠道号取自"umChannel"字段

        try {
            // For example a channel.txt containing {"umChannel":"abc"} yields "abc".
            InputStream is = application.getAssets().open("channel.txt");
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            StringBuffer buffer = new StringBuffer("");
            String line;
            try {
                // Lines are joined with newlines and trimmed, so JSON spread over several lines
                // still parses; a read error part-way leaves only the text read so far.
                while ((line = br.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            br.close();

            String content = buffer.toString().trim();
            JSONObject jb = new JSONObject(content);
            // getString throws when the key is absent; the catch below then keeps channelID at
            // "by".
            channelID = jb.getString("umChannel");

        }catch(Exception e) {
            e.printStackTrace();
        }
        return channelID;
    }

    public boolean supportUmeng() {
        return umAppKey.length() > 0;
    }

    /**
     * Sharing needs Umeng plus both the WeChat id and secret, the same condition init used when
     * registering the platform.
     */
    public boolean supportWXShare() {
        if(!supportUmeng()) {
            return false;
        }
        return wxAppID.length() > 0 && wxAppSecret.length() > 0;
    }

    public boolean supportQQShare() {
        if(!supportUmeng()) {
            return false;
        }
        return qqAppID.length() > 0 && qqAppSecret.length() > 0;
    }

    public boolean supportJrttSDK() {
        return jrttAppID.length() > 0;
    }

    @NonNull
    public String fetchIMEI() {
        String imei = "";

        // Both branches return an empty string without the phone-state permission and on Android
        // 10 or later; they differ in the permission check and in which TelephonyManager call they
        // use.
        if(forceAndroidSupportV4) {
            // v4_checkSelfPermission returns 1 when reflection fails, and 1 is not
            // PERMISSION_GRANTED (0), so a missing support library means no IMEI.
            if(application == null || v4_checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return imei;
            }

            // The service comes from the stored activity rather than application, so an Activity
            // must have been stored first.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Android 10 及以上无法获取IMEI
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imei = tm.getDeviceId();
            }

            if(imei == null || imei.equals("000000000000000")) {
                return "";
            }
        }else {
            if(application == null || ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return imei;
            }

            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 及以上无法获取IMEI
                imei = "";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getImei is used from API 26 to 28 and getDeviceId below that.
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }

            if(imei == null || imei.equals("000000000000000")) {
                return "";
            }
        }
        return imei;
    }

    // 转换格式 xx:xx:xx:xx:xx:xx -> xxxxxxxxxxxx
    @NonNull
    public String fetchMacAddress() {
        String mac = "";
        try {
            byte[] macBytes;
            // Every interface with a hardware address is formatted, but only the one named wlan0
            // is kept; with no wlan0 the result is empty.
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface wifiInterface = enumeration.nextElement();
                macBytes = wifiInterface.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder result = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints two uppercase hex digits and shows negatives as
                    // unsigned, so bytes 0A 1B 2C 3D 4E 5F become "0A:1B:2C:3D:4E:5F" and finally
                    // "0A1B2C3D4E5F".
                    result.append(String.format("%02X:", b));
                }
                if (result.length() > 0) {
                    // Drops the trailing colon left by the loop.
                    result.deleteCharAt(result.length() - 1);
                }
                if(wifiInterface.getName().equals("wlan0")) {
                    mac = result.toString();
                }
            }
        } catch(SocketException e) {
            e.printStackTrace();
        }

        return mac.replace(":","");
    }

    // Android ID
    public String fetchAndroidID() {
        // Reads through the stored activity's content resolver, so an Activity must have been
        // stored first.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // OAID
    public String fetchOAID() {
        return oaid;
    }

    // 获取一个可用的设备唯一标识，IMEI -> OAID -> AndroidID -> MAC地址 -> 随机生成
    @NonNull
    public String fetchDeviceUniqueId() {
        // 优先IMEI
        String imei = fetchIMEI();
        // The first non-empty value wins, in the order IMEI, OAID, Android ID, wlan0 MAC.
        if(imei.length() > 0) {
            return imei;
        }

        // OAID
        String oaid = fetchOAID();
        if(oaid.length() > 0) {
            return oaid;
        }

        // AndroidID
        String androidID = fetchAndroidID();
        if(androidID.length() > 0) {
            return androidID;
        }

        // 通过MAC地址获取
        String mac = fetchMacAddress();
        if(mac.length() > 0) {
            return mac;
        }

        // 最后随机生成
        return UUID.randomUUID().toString().replace("-","");
    }

    /**
     * Deletes depth-first: children first, stopping with false at the first failure, then the
     * directory itself; a plain file is deleted directly, and null returns false; init ignores the
     * result.
     */
    private static boolean deleteFilesByDirectory(File directory) {
        if(directory != null && directory.isDirectory()) {
            String[] children = directory.list();
            for(int i = 0;i < children.length;i ++) {
                boolean success = deleteFilesByDirectory(new File(directory, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return directory != null && directory.delete();
    }

    /**
     * Uses the long version code on Android 9 and later and the int field before that; an unknown
     * package yields 0.
     */
    private static long getAppVersionCode(Context context) {
        long versionCode = 0;

        try {
            Context app_context = context.getApplicationContext();

            PackageManager pm = app_context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return versionCode;
    }

    /**
     * Calls the support library's ContextCompat through reflection so this class has no
     * compile-time dependency on it; any failure leaves the result at 1, which reads as not
     * granted.
     */
    public static int v4_checkSelfPermission(Context context, String permission) {
        int result = 1;
        try {
            Class<?> clazz = Class.forName("android.support.v4.content.ContextCompat");
            Method method = clazz.getMethod("checkSelfPermission", Context.class, String.class);
            result = (int)method.invoke(null, context, permission);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * If reflection fails, the error is only printed and no permission request is made.
     */
    public static void v4_requestPermissions(Activity activity, String[] permissions, int requestCode) {
        try {
            Class<?> clazz = Class.forName("android.support.v4.app.ActivityCompat");
            Method method = clazz.getMethod("requestPermissions", Activity.class, String[].class, int.class);
            method.invoke(null, activity, permissions, requestCode);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 转化渠道包信息
    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }
    public String getChannelInfo() {
        return channelInfo;
    }

    // 原样抛出异常，不需要声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
