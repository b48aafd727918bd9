/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), a plain one: no audio, video or network. It has the
 * members that the project calls, each returning 0 as the SDK does on success, and it reports to its
 * handler what the SDK reports for the local user's own calls: joining (onJoinChannelSuccess), leaving
 * a joined channel (onLeaveChannel) and the audio-mixing state (onAudioMixingStateChanged, playing 710,
 * paused 711, stopped 713). It keeps the mixing position, which grows with real time while playing,
 * and the mixing volume, which a test reads back.
 * Events about other users, the network or errors are what a test triggers by calling the handler.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    private static final int AUDIO_MIXING_STATE_PLAYING = 710;
    private static final int AUDIO_MIXING_STATE_PAUSED = 711;
    private static final int AUDIO_MIXING_STATE_STOPPED = 713;

    private static RtcEngine instance;

    private IRtcEngineEventHandler handler;
    private boolean joined;
    private boolean mixing;
    private long mixingPositionMs;
    private long mixingResumedAtNanos;
    private int mixingVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.handler = null;
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized void removeHandler(IRtcEngineEventHandler handler) {
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    /**
     * The SDK joins asynchronously and reports onJoinChannelSuccess later on its own thread; this
     * stub calls the handler at once, on the caller's thread, holding its lock.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        joined = true;
        if (handler != null) {
            handler.onJoinChannelSuccess(channelName, uid, 0);
        }
        return 0;
    }

    public synchronized int leaveChannel() {
        if (joined) {
            joined = false;
            if (handler != null) {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        }
        return 0;
    }

    /**
     * filePath, loopback and cycle are ignored: mixing never ends by itself here, while the SDK
     * stops after the file's last cycle.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        mixingPositionMs = 0;
        mixing = true;
        mixingResumedAtNanos = System.nanoTime();
        return reportMixing(AUDIO_MIXING_STATE_PLAYING);
    }

    public synchronized int pauseAudioMixing() {
        if (mixing) {
            mixingPositionMs = getAudioMixingCurrentPosition();
            mixing = false;
        }
        return reportMixing(AUDIO_MIXING_STATE_PAUSED);
    }

    public synchronized int resumeAudioMixing() {
        if (!mixing) {
            mixing = true;
            mixingResumedAtNanos = System.nanoTime();
        }
        return reportMixing(AUDIO_MIXING_STATE_PLAYING);
    }

    public synchronized int stopAudioMixing() {
        mixing = false;
        mixingPositionMs = 0;
        return reportMixing(AUDIO_MIXING_STATE_STOPPED);
    }

    /** Milliseconds played since the start, without the paused time. */
    public synchronized int getAudioMixingCurrentPosition() {
        long position = mixingPositionMs;
        if (mixing) {
            position += (System.nanoTime() - mixingResumedAtNanos) / 1000000L;
        }
        return (int) position;
    }

    private int reportMixing(int state) {
        if (handler != null) {
            handler.onAudioMixingStateChanged(state, 0);
        }
        return 0;
    }

    public synchronized int adjustAudioMixingVolume(int volume) {
        mixingVolume = volume;
        return 0;
    }

    public synchronized int getAudioMixingPlayoutVolume() {
        return mixingVolume;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setLocalVoiceChanger(int voiceChanger) {
        return 0;
    }

    public int setLocalVoiceReverbPreset(int preset) {
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }
}
