/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: what
 * preloading a music reports; an errorCode of 0 is success.
 */
package com.tencent.txcopyrightedmedia;

public interface ITXMusicPreloadCallback {
    void onPreloadStart(String musicId, String extraInfo);

    void onPreloadProgress(String musicId, String extraInfo, float progress);

    void onPreloadComplete(String musicId, String extraInfo, int errorCode, String msg);
}
