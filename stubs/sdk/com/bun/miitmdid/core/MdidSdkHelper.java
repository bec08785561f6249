// Stand-in for the MSA OAID library (not served by any registry here). This machine has no
// device identifier service, so it answers that OAID is unsupported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        Log.i("MdidSdkHelper", "InitSdk: OAID unsupported");
        listener.OnSupport(false, null);
        return 0;
    }
}
