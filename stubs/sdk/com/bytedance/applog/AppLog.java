// Stand-in for ByteDance's AppLog attribution SDK (not served by any registry here): it logs what it is given.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    public static void setEnableLog(boolean enable) {
        Log.i("AppLog", "setEnableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i("AppLog", "init " + config);
    }
}
