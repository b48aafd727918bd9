/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc.video), a plain one: the view that a local or remote
 * user's video is rendered into, with the SDK's public fields.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public View view;
    public int renderMode;
    public int mirrorMode;
    public int uid;

    public VideoCanvas(View view) {
        this.view = view;
    }
}
