/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc), a plain one: the constants and the parameter
 * and data classes that the project uses.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTC_APP_SCENE_VOICE_CHATROOM = 3;

    public static final int TRTC_AUDIO_QUALITY_MUSIC = 3;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    public static final int TRTCSystemVolumeTypeMedia = 2;

    /** What a user enters a room with. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
        public int role;
    }

    /** One user's volume (0 to 100) and voice activity (1 when a voice is heard). */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
        public int vad;
    }

    public static class TRTCAudioVolumeEvaluateParams {
        public boolean enableSpectrumCalculation;
        public boolean enableVadDetection;
        public int interval;
    }

    /** A frame of PCM audio. */
    public static class TRTCAudioFrame {
        /**
         * This stub's frame holds only the bytes; the SDK's frame also carries sample rate,
         * channels and timestamp.
         */
        public byte[] data;
    }

    public static class TRTCAudioFrameCallbackFormat {
        public int sampleRate;
        public int channel;
        public int samplesPerCall;
    }
}
