/*
 * Runs the game side of the SDK under Robolectric and replays the engine's calls from a text file.
 * The test sets up a device and points plain HTTP at an IpLocationServer. It installs ChannelGlue
 * as FishManager's listener and drives GameActivity to resumed, which through FishManager builds
 * the SDK unit. Each line of the calls file then goes to that unit or answers a permission
 * request, and waitForAnswers runs posted main-thread work until the engine has been quiet for a
 * second. Permission requests are caught as started activities and held in pendingRequest until a
 * grant or deny line answers them.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.alex.fish.core.FishLifeCycleListener;
import com.alex.fish.core.FishManager;
import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.unit.LYSDKUnit;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.EngineStandIn;
import standin.IpLocationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the game's part under Robolectric: its Application and Activity call FishManager, its
 * channel glue is the listener, and the engine's calls come from the file named by -Dcalls, one
 * "method json" a line, with "grant" or "deny" answering the pending permission request as the
 * device's user would. -Dkeys gives init's six keys, comma-separated (empty means that SDK is off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FishExample.GameApplication.class)
public class FishExample {

    public static class GameApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Gives FishManager the base context before onCreate; FishManagerTest shows that the
            // JLibrary step runs here unless OAID has been forced off.
            FishManager.getInstance().attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Padding with six commas and splitting with limit -1 keeps trailing empty fields, so
            // keys[0] to keys[5] always exist. An unset property gives seven empty strings, and
            // um,wx gives um, wx and six empties, which turns every later SDK off.
            String[] keys = (System.getProperty("keys", "") + ",,,,,,").split(",", -1);
            FishManager.getInstance().init(this, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5]);
        }
    }

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // FishManager.onCreate runs before the view exists; onCreateView then receives the
            // view and builds the SDK unit, and LYSDKManager.getSDKUnit stays null until it does.
            FishManager.getInstance().onCreate(this);
            GLSurfaceView view = new GLSurfaceView(this);
            // The renderer draws nothing, but setting one starts the view's GL thread. That is the
            // thread LYSDKManager.nativeCallback queues engine answers onto, as FishManagerTest
            // checks.
            view.setRenderer(new GLSurfaceView.Renderer() {
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
                public void onSurfaceChanged(GL10 gl, int width, int height) {}
                public void onDrawFrame(GL10 gl) {}
            });
            FishManager.getInstance().onCreateView(view, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            FishManager.getInstance().onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            FishManager.getInstance().onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            FishManager.getInstance().onStop(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            FishManager.getInstance().onDestroy(this);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            FishManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // The channel glue: no sign-in or billing service here, so sign-in answers with the device's
    // id and every payment is answered unpaid.
    static class ChannelGlue implements FishLifeCycleListener {
        public void onGameStart() {
            System.out.println("listener: onGameStart");
        }

        public void onGameLogin(String params) {
            System.out.println("listener: onGameLogin " + params);
            // Signs in at once with the device id as uid. fetchDeviceUniqueId falls back from IMEI
            // to OAID, Android ID, MAC and a random id, so with no IMEI or OAID it is the Android
            // ID set in run.
            FishManager.getInstance().onLogin(true, 0, "{\"uid\":\"" + FishManager.getInstance().fetchDeviceUniqueId() + "\"}");
        }

        public void onGameLogout() {
            System.out.println("listener: onGameLogout");
        }

        public void onGamePay(String orderID, String roleID, String rechargeID, String productName, String productDesc, int amount, String ext, String params) {
            System.out.println("listener: onGamePay order=" + orderID + " role=" + roleID + " recharge=" + rechargeID + " " + productName + " amount=" + amount);
            // Answers every order as failed with code -1, which reaches the engine as a doPay
            // answer with success false and cancel false.
            FishManager.getInstance().onPayFail(-1, "unpaid: no billing service here");
        }

        public void onGameReport(String action, String scene, String roleId, String params) {
            System.out.println("listener: onGameReport " + action + " " + scene + " " + roleId);
        }

        public void onGameExit() {
            System.out.println("listener: onGameExit");
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        IpLocationServer ipLocation = new IpLocationServer(Files.readAllLines(Paths.get("example/ip-table.txt")));
        // With these proxy properties, plain-http URL connections go to the IpLocationServer's
        // port, so the IpAddress report gets its city from the table read above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ipLocation.port()));

        // the device
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c27e81b04d6");
        // External storage must read as mounted for album saves and APK downloads, which write
        // under its DCIM and Download folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        FishManager.getInstance().setListener(new ChannelGlue());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        LYSDKUnit unit = LYSDKManager.getInstance().getSDKUnit();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // A trimmed line splits into the method and the rest as its JSON: doPay {"order":"A1"}
            // gives doPay and {"order":"A1"}. A blank line becomes a single empty string and is
            // skipped below, as are # lines.
            String[] call = line.trim().split("\\s+", 2);
            String params = call.length > 1 ? call[1] : "";
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("\ngame -> " + line.trim());
            switch (call[0]) {
                case "doInit": unit.doInit(activity, params); break;
                case "doLogin": unit.doLogin(params); break;
                case "doLogout": unit.doLogout(params); break;
                case "doPay": unit.doPay(params); break;
                case "doReport": unit.doReport(params); break;
                case "doExit": unit.doExit(); break;
                case "grant":
                case "deny": answerPermissions(activity, call[0].equals("grant")); break;
                default: System.out.println("unknown call " + call[0]);
            }
            // Draining answers after every line keeps the replay in order and picks up any
            // permission request the call made, so a following grant or deny line has one to
            // answer.
            waitForAnswers(activity);
        }
        // Runs onPause, onStop and onDestroy, so the unit sees doPause, doStop and doDestory
        // before the location server stops.
        controller.pause().stop().destroy();
        ipLocation.stop();
    }

    /**
     * The last permission request seen and not yet answered. It is static, so every Activity and
     * test in this JVM shares it, and a second request made before an answer replaces the first.
     */
    private static Intent pendingRequest;

    // Takes the Activity's started intents: a permission request waits for its answer, others are printed.
    private static void takeStartedActivities(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                pendingRequest = intent;
            } else {
                System.out.println("activity started: " + intent + " " + intent.getData());
            }
        }
    }

    // Answers the pending permission request as the system does once the user has chosen.
    public static void answerPermissions(Activity activity, boolean grant) {
        takeStartedActivities(activity);
        if (pendingRequest == null) {
            System.out.println("no permission request is pending");
            return;
        }
        String[] names = pendingRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application as well makes later permission checks pass. On deny
            // nothing is recorded, so a retry still finds the permissions denied.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent asked = pendingRequest;
        pendingRequest = null;
        // receiveResult hands the answer back to the Activity for the held intent, which ends in
        // onRequestPermissionsResult with these names and results.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    // Runs what the SDK posted to the main thread until the engine has heard nothing for a second.
    private static void waitForAnswers(Activity activity) throws InterruptedException {
        // Each answer the engine receives restarts the one-second window, so the wait ends a
        // second after the last answer; answers at 0.3 s and 0.8 s end it near 1.8 s.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (EngineStandIn.received.poll(50, TimeUnit.MILLISECONDS) != null) {
                quietSince = System.currentTimeMillis();
            }
        }
        // Picks up permission requests made during the wait so that the next grant or deny line
        // finds them.
        takeStartedActivities(activity);
    }
}
