/*
 * Hosts the game engine. onCreate opens UploadActivity and then waits on EventBus for a
 * MessageEvent whose JSON gives the game URL, preload path and update flag. The first such event
 * builds the EgretLauncher, binds every script-callable name to a native handler, starts the
 * engine and closes the update page. Most handlers pass the script's message string to the
 * agoraSDK field, and two store video settings in AppConst and open a player activity. AppConst
 * tracks this activity from onCreate to onDestroy.
 */
package com.telrario.qbankill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.telrario.qbankill.Agora.AgoraSDK;
import com.telrario.qbankill.util.Misc;

import java.io.File;

import org.egret.launcher.EgretLauncher;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：先打开更新检查页面，更新结束后启动游戏引擎，并注册游戏脚本可调用的原生接口
 */
public class MainActivity extends Activity {

    /**
     * Static, so sendMessageToUnity works from anywhere once a listener is set; the latest setter
     * wins.
     */
    private static AndroidSendMessageToUnityListener sendMessageToUnityListener;
    private EgretLauncher launcher;
    private final AgoraSDK agoraSDK = new AgoraSDK();

    public static void setAndroidSendMessageToUnityListener(AndroidSendMessageToUnityListener listener) {
        sendMessageToUnityListener = listener;
    }

    public static void sendMessageToUnity(String gameobject, String method) {
        // With no listener set, the message is dropped silently.
        if (sendMessageToUnityListener != null) {
            sendMessageToUnityListener.OnCallback(gameobject, method);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConst.MAIN_ACTIVITY = this;
        AppConst.addActivity(this);
        // Registered before UploadActivity starts, so that any MessageEvent posted from then on
        // reaches onMessageEvent.
        EventBus.getDefault().register(this);
        startActivity(new Intent(this, UploadActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the first well-formed message starts the engine; once launcher is set, later
        // messages are ignored.
        if (launcher != null) {
            return;
        }
        try {
            // Bad JSON throws here, before launcher is assigned, so a later message can still try
            // again. A missing key throws at initialize, after assignment, and from then on later
            // messages are ignored.
            JSONObject json = new JSONObject(event.getMessage());
            launcher = new EgretLauncher(this);
            // Script calls are bound before initialize starts the engine.
            registerScriptCalls(launcher.getRootFrameLayout());
            launcher.initialize(json.getString("gameUrl"), json.getString("preloadPath"), json.getString("updateFlg"));
            setContentView(launcher.getRootFrameLayout());
            // The update page stays above this activity until the engine's layout is in place.
            AppConst.UPLOAD_ACTIVITY.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public EgretLauncher getLauncher() {
        return launcher;
    }

    /**
     * 媒体缓存目录：rootPath/cache/当天日期/
     */
    public String getSystemTimeString() {
        // Builds one folder per day under rootPath, named by Misc.getFormatSystemDate, and creates
        // it on first use.
        String path = AppConst.rootPath + "cache/" + Misc.getFormatSystemDate() + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    private void registerScriptCalls(final FrameLayout root) {
        // Each name is what the game script calls, and each handler gets the script's message
        // string unchanged unless noted below.
        launcher.setExternalInterface("initAgoraSDK", message -> agoraSDK.initAgoraSDK(message));
        launcher.setExternalInterface("joinVoiceChannel", message -> agoraSDK.joinVoiceChannel(message));
        launcher.setExternalInterface("leaveVoiceChannel", message -> agoraSDK.leaveVoiceChannel());
        launcher.setExternalInterface("muteAudio", message -> agoraSDK.muteAudio(message));
        launcher.setExternalInterface("muteMicphone", message -> agoraSDK.muteMicphone(message));
        launcher.setExternalInterface("setMicphoneState", message -> agoraSDK.setMicphoneState(message));
        launcher.setExternalInterface("renewToken", message -> agoraSDK.renewToken(message));
        launcher.setExternalInterface("setUserRole", message -> agoraSDK.setUserRole(message));
        launcher.setExternalInterface("setSpeakerState", message -> agoraSDK.setSpeakerState(message));
        launcher.setExternalInterface("enableAudioVolumeIndication", message -> agoraSDK.enableAudioVolumeIndication(message));
        launcher.setExternalInterface("startAudioMixing", message -> agoraSDK.startAudioMixing(message));
        launcher.setExternalInterface("stopAudioMixing", message -> agoraSDK.stopAudioMixing());
        launcher.setExternalInterface("pauseAudioMixing", message -> agoraSDK.pauseAudioMixing());
        launcher.setExternalInterface("resumeAudioMixing", message -> agoraSDK.resumeAudioMixing());
        // These three parse the message as an int; a non-numeric message throws
        // NumberFormatException, which is not caught here.
        launcher.setExternalInterface("adjustAudioMixingVolume", message -> agoraSDK.adjustAudioMixingVolume(Integer.parseInt(message)));
        launcher.setExternalInterface("setLocalVoiceChanger", message -> agoraSDK.setLocalVoiceChanger(Integer.parseInt(message)));
        launcher.setExternalInterface("setLocalVoiceReverbPreset", message -> agoraSDK.setLocalVoiceReverbPreset(Integer.parseInt(message)));
        // initVideoLive, stopVideoLive and removeRemoteUser receive root, the launcher's
        // FrameLayout.
        launcher.setExternalInterface("initVideoLive", message -> {
            try {
                agoraSDK.initVideoLive(root, new JSONObject(message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        launcher.setExternalInterface("previewVideoLive", message -> agoraSDK.previewVideoLive(message));
        launcher.setExternalInterface("startVideoLive", message -> agoraSDK.startVideoLive());
        launcher.setExternalInterface("stopVideoLive", message -> agoraSDK.stopVideoLive(root, message));
        launcher.setExternalInterface("renderRemoteUser", message -> agoraSDK.renderRemoteUser(message));
        launcher.setExternalInterface("removeRemoteUser", message -> agoraSDK.removeRemoteUser(root, message));
        launcher.setExternalInterface("switchCamera", message -> agoraSDK.switchCamera());
        // Only the exact string "1" turns the effect on; "0", "true" or an empty message all pass
        // false.
        launcher.setExternalInterface("setBeautyEffect", message -> agoraSDK.setBeautyEffect("1".equals(message)));
        launcher.setExternalInterface("disposeAgoraSdk", message -> agoraSDK.disposeAgoraSdk());
        launcher.setExternalInterface("playNetVideo", message -> {
            try {
                JSONObject json = new JSONObject(message);
                // The URLs go through AppConst statics, not Intent extras. If the second key is
                // missing, videoUrl has already been overwritten but no activity starts.
                AppConst.videoUrl = json.getString("videoUrl");
                AppConst.videoReviewPicUrl = json.getString("videoReviewPicUrl");
                startActivity(new Intent(this, NetVideoPlayActivity.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        launcher.setExternalInterface("playPYQVideo", message -> {
            try {
                JSONObject json = new JSONObject(message);
                // The second player follows the same pattern with three keys, and any missing key
                // keeps the activity from starting.
                AppConst.pyqVideoUrl = json.getString("pyqVideoUrl");
                AppConst.videoFristPic = json.getString("videoFristPic");
                AppConst.videoFlg = json.getString("videoFlg");
                startActivity(new Intent(this, PYQVideoPlayActivity.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this instance, but AppConst.MAIN_ACTIVITY still
        // points at it afterwards.
        EventBus.getDefault().unregister(this);
        AppConst.removeActivity(this);
    }
}
