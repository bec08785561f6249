// Stand-in for Umeng's share board (not served by any registry here). This machine has no WeChat
// or QQ client, so open() tells the listener that sharing started, then that it failed, for the
// first platform shown; with no platform shown nothing opens.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private static final String TAG = "ShareAction";
    private UMShareListener listener;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private Object media;

    /**
     * Ignores the activity, which Umeng's ShareAction keeps to show its board.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withMedia(Object media) {
        this.media = media;
        return this;
    }

    public void open() {
        Log.i(TAG, "open " + java.util.Arrays.toString(platforms) + " " + media);
        if (platforms.length == 0) {
            return;
        }
        listener.onStart(platforms[0]);
        listener.onError(platforms[0], new IllegalStateException(platforms[0] + " client is not installed"));
    }
}
