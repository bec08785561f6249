// Stand-in for the game engine's native side (the JNI code in the game's own library, not here).
// Under Robolectric it takes the place of LYSDKManager's native method (robolectric.properties):
// it prints each answer the engine receives, with the thread it arrived on, and keeps it.
package standin;

import com.ly.sdk.mgr.LYSDKManager;

import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LYSDKManager.class)
public class EngineStandIn {
    public static final LinkedBlockingQueue<Callback> received = new LinkedBlockingQueue<>();

    public static class Callback {
        public final String method;
        public final boolean success;
        public final int code;
        public final String msg;
        public final String thread;

        Callback(String method, boolean success, int code, String msg) {
            this.method = method;
            this.success = success;
            this.code = code;
            this.msg = msg;
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            return method + " " + success + " " + code + " " + msg;
        }
    }

    @Implementation
    protected static void onNativeCallback(String method, boolean success, int code, String msg) {
        Callback callback = new Callback(method, success, code, msg);
        System.out.println("engine <- " + callback + " [" + callback.thread + "]");
        received.add(callback);
    }
}
