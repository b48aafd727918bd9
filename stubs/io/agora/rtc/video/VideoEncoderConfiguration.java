/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc.video), a plain one: the video encoder settings, with
 * the dimensions and enum values that the project passes.
 */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public VideoDimensions(int width, int height) {
        }
    }

    public static final VideoDimensions VD_360x360 = new VideoDimensions(360, 360);

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    /**
     * The arguments are dropped here and in VideoDimensions, while the SDK keeps them in public
     * fields.
     */
    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
    }
}
