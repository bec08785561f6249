// Stand-in for Umeng's share image (not served by any registry here): it keeps the image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "image " + url;
    }
}
