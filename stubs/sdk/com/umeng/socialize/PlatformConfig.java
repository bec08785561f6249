// Stand-in for Umeng's share platform keys (not served by any registry here): it logs what it is given.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
        Log.i("PlatformConfig", "setWeixin " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("PlatformConfig", "setQQZone " + appId);
    }
}
