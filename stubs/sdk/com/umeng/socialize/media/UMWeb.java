// Stand-in for Umeng's shared web page (not served by any registry here): it keeps what it is given.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private final String title;
    private final UMImage thumb;

    /**
     * Drops description, which Umeng's UMWeb keeps.
     */
    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "web " + url + " \"" + title + "\" " + thumb;
    }
}
