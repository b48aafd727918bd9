/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), a plain one: the engine's event handler with the
 * callbacks that the project overrides, each a no-op here as in the SDK. RtcEngine calls it for the
 * local user's own calls; a test calls it for the rest, acting for the SDK and the other users.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics of a left channel; the project only passes it on. */
    public static class RtcStats {
    }

    /** One speaker's volume; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /**
     * This stub's RtcStats is empty; the SDK's carries the call's duration and traffic counts.
     */
    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onError(int err) {
    }

    public void onAudioMixingStateChanged(int state, int errorCode) {
    }
}
