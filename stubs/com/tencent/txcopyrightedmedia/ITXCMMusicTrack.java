/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: a
 * playing music track.
 */
package com.tencent.txcopyrightedmedia;

public interface ITXCMMusicTrack {
    void stop();

    void destroy();
}
