/*
 * Gives each SDK test a fresh device and the example's GameActivity, with FishManager's static
 * flags reset and a Recorder as its listener. Tests read game events from the events queue, engine
 * answers through answer(), and library calls from ShadowLog by tag. host() starts a loopback
 * HttpServer on demand that serves the files map, records each request and can cut one response
 * short, so download paths can be tested without the network.
 */
package com.alex.fish.core;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.unit.LYSDKUnit;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.FishExample.GameActivity;
import standin.EngineStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A device, the example's game Activity, a listener that records game events, a loopback host. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    /**
     * Game events in arrival order, as Recorder formats them; eventThread holds the thread of the
     * latest one.
     */
    protected final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    protected Thread eventThread;
    /**
     * Bodies served by host(), keyed by request path; a path with no entry answers 404.
     */
    protected final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Each request's path and query as the host received it, added before any body is sent.
     */
    protected final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /** Paths whose next response breaks off halfway through its body. */
    protected final Set<String> dropped = ConcurrentHashMap.newKeySet();
    private HttpServer host;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FishManager's switches are static and outlive a test, so each one is reset;
        // forceDisableOAID is private and can only be cleared by reflection.
        FishManager.forceAndroidSupportV4 = false;
        Field disableOaid = FishManager.class.getDeclaredField("forceDisableOAID");
        disableOaid.setAccessible(true);
        disableOaid.set(null, false);
        // Without clearing OAID, the listener and the received queue, a value or answer from an
        // earlier test could be read by this one.
        FishManager.getInstance().setOaid("");
        FishManager.getInstance().setListener(new Recorder());
        EngineStandIn.received.clear();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c27e81b04d6");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopHost() {
        if (host != null) {
            // Stopping with no delay frees the port before the next test's host starts.
            host.stop(0);
        }
    }

    /** init's six keys, then the game's Activity up to resumed. */
    protected void start(String... keys) {
        // keys must have at least six entries or this throws. setup then runs create, start and
        // resume, so the SDK unit exists when start returns.
        FishManager.getInstance().init(app, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5]);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /** The permissions that doInit checks. */
    protected void grantDoInitPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    protected LYSDKUnit unit() {
        return LYSDKManager.getInstance().getSDKUnit();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next answer the engine receives, running main-thread work while it waits. */
    protected EngineStandIn.Callback answer() throws InterruptedException {
        // Makes up to 500 tries of a 20 ms poll, about ten seconds plus looper time, before
        // failing; idling each time lets the main-thread work that posts the answer run.
        for (int i = 0; i < 500; i++) {
            idle();
            EngineStandIn.Callback callback = EngineStandIn.received.poll(20, TimeUnit.MILLISECONDS);
            if (callback != null) {
                return callback;
            }
        }
        fail("the engine got no answer");
        return null;
    }

    protected String event() {
        // Idles once, then takes an event without waiting, so it returns null if nothing was
        // queued by then.
        idle();
        return events.poll();
    }

    protected List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A loopback host that serves files and records each request's path and query. */
    protected String host() throws Exception {
        if (host == null) {
            // Port 0 lets the system pick a free port; the server is made once per test and reused
            // by later host() calls.
            host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            host.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = files.get(exchange.getRequestURI().getPath());
                // remove makes a drop happen only once per listed path, so the next request for
                // that path gets the full body.
                boolean drop = body != null && dropped.remove(exchange.getRequestURI().getPath());
                // A 404 sends length -1, meaning no body. A dropped response sends 0, meaning
                // chunked, then half the body, for example 200 of 400 bytes, and throws before the
                // closing chunk, so the client sees a broken-off stream.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : drop ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body, 0, drop ? body.length / 2 : body.length);
                }
                if (drop) { // the server closes the connection before the chunked body ends
                    out.flush();
                    throw new IOException("connection dropped");
                }
                out.close();
            });
            host.start();
        }
        return "http://127.0.0.1:" + host.getAddress().getPort();
    }

    class Recorder implements FishLifeCycleListener {
        private void record(String event) {
            // Records the calling thread so that tests can check listener calls run on the main
            // looper.
            eventThread = Thread.currentThread();
            events.add(event);
        }

        public void onGameStart() {
            record("start");
        }

        public void onGameLogin(String params) {
            record("login " + params);
        }

        public void onGameLogout() {
            record("logout");
        }

        public void onGamePay(String orderID, String roleID, String rechargeID, String productName, String productDesc, int amount, String ext, String params) {
            record("pay " + orderID + " " + roleID + " " + rechargeID + " " + productName + " " + productDesc + " " + amount + " " + ext);
        }

        public void onGameReport(String action, String scene, String roleId, String params) {
            record("report " + action + " " + scene + " " + roleId);
        }

        public void onGameExit() {
            record("exit");
        }
    }
}
