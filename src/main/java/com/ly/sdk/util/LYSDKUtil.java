/*
 * Builds the JSON messages that carry pay answers to the engine; both public builders share
 * makeResultMsg and differ only in the cancel flag.
 */
package com.ly.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LYSDKUtil {
    // The "doPay" message that the engine receives: {"data":...,"msg":...}.
    public static String makePayCallbackResultMsg(String data, String msg) {
        return makeResultMsg(data, msg, false);
    }

    // As above, with "cancel":true so that the game tells a cancel from a failure.
    public static String makePayCallbackResultMsgWithCancelAction(String data, String msg) {
        return makeResultMsg(data, msg, true);
    }

    private static String makeResultMsg(String data, String msg, boolean cancel) {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value drops that key, so a null data or msg is left out,
            // while cancel is always written.
            object.put("data", data);
            object.put("msg", msg);
            object.put("cancel", cancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
