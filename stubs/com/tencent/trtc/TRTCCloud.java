/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc), a plain one: no audio, video or network. It has
 * the members that the project calls and keeps what they set (role, capture, route, mutes), which
 * the getters show as the device would. Like the SDK it calls its listener on the main thread, and
 * only for the local user's own calls: entering a room (onEnterRoom with the time it took), exiting
 * an entered room (onExitRoom) and switching role (onSwitchRole). Custom command messages go nowhere.
 * What other users, the network or errors do is what a test or the example triggers by calling the
 * listener (getListener) itself.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.tencent.liteav.audio.TXAudioEffectManager;

import java.util.function.Consumer;

public class TRTCCloud {

    private static TRTCCloud instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private volatile TRTCCloudListener listener;
    private boolean inRoom;
    private int role = TRTCCloudDef.TRTCRoleAnchor;
    private boolean localAudio;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private int captureVolume = 100;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private boolean volumeEvaluation;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        inRoom = true;
        role = params.role;
        long start = SystemClock.uptimeMillis();
        // Entering always succeeds here. The SDK passes a negative error code to onEnterRoom when
        // entering fails.
        report(l -> l.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - start)));
    }

    public synchronized void exitRoom() {
        if (inRoom) {
            inRoom = false;
            report(l -> l.onExitRoom(0));
        }
    }

    public synchronized void switchRole(int role) {
        this.role = role;
        report(l -> l.onSwitchRole(0, ""));
    }

    public synchronized void startLocalAudio(int quality) {
        localAudio = true;
    }

    public synchronized void stopLocalAudio() {
        localAudio = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    public synchronized void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public synchronized void setAudioRoute(int route) {
        audioRoute = route;
    }

    public synchronized void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
        volumeEvaluation = enable;
    }

    public void setSystemVolumeType(int type) {
    }

    public void startRemoteView(String userId, int streamType, View view) {
    }

    public void stopRemoteView(String userId, int streamType) {
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return true;
    }

    public void setCapturedAudioFrameCallbackFormat(TRTCCloudDef.TRTCAudioFrameCallbackFormat format) {
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
    }

    public synchronized boolean isInRoom() {
        return inRoom;
    }

    public synchronized int getRole() {
        return role;
    }

    public synchronized boolean isLocalAudioStarted() {
        return localAudio;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    public synchronized int getAudioCaptureVolume() {
        return captureVolume;
    }

    public synchronized int getAudioRoute() {
        return audioRoute;
    }

    public synchronized boolean isAudioVolumeEvaluationEnabled() {
        return volumeEvaluation;
    }

    private void report(Consumer<TRTCCloudListener> callback) {
        mainThread.post(() -> {
            TRTCCloudListener current = listener;
            if (current != null) {
                callback.accept(current);
            }
        });
    }
}
