// Stand-in for the MSA OAID library's entry (not served by any registry here): it logs the call.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry " + context.getClass().getName());
    }
}
