/*
 * Wraps one process-wide Agora RtcEngine, held in a static field, behind methods that take JSON
 * strings or plain values, apply them to the engine and report some outcomes through
 * callExternalInterface on the main activity's launcher. initAgoraSDK has to run first: the
 * synchronized methods check RTC_ENGINE for null and do nothing (or return -1) without it, and the
 * video methods use it directly. Audio mixing shares one Timer and TimerTask that report the
 * playback position every second; initTimer creates them, destroyTimer tears them down, and pause
 * only cancels them. disposeAgoraSdk tears the engine down on a background thread and counts
 * itself in pendingDisposes, and initAgoraSDK waits on the instance monitor until that count is
 * back to zero.
 */
package com.telrario.qbankill.Agora;

import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.telrario.qbankill.AppConst;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraSDK {

    /**
     * Shared by every AgoraSDK instance. It is null before init and again once a dispose thread
     * finishes, and initAgoraSDK tests for that null before it creates a new engine.
     */
    public static RtcEngine RTC_ENGINE;
    /**
     * Set once by resetAppId and never cleared, so a later initAgoraSDK with a different app name
     * still reuses the first choice.
     */
    public static String PRIVATE_APP_ID;
    public static String PRIVATE_APP_ID_tengxun = "AGORA_APP_ID_PLACEHOLDER_TENGXUN";
    public static String PRIVATE_APP_ID_16vs = "AGORA_APP_ID_PLACEHOLDER_16VS";


    // 支持这首歌播放的次数
    int loopCount = 1;
    // 是否支持循环播放
    boolean shouldLoop = false;
    // 音量
    int volume = 50;
    // 远端播放音轨 / 本地播放和麦克风和音乐文件混音
    boolean replaceMic = false;
    // 定时器任务
    Timer mTimer = null;
    // 定时器所需的任务
    TimerTask mTimerTask = null;
    // 音乐暂停或播放
    boolean isPause = false;
    // disposeAgoraSdk threads that have not yet destroyed the engine; initAgoraSDK waits for them
    private int pendingDisposes = 0;

    // 初始化Agora-SDK
    public synchronized void initAgoraSDK(String appName) {
        // Loops rather than checking once, because wait can return when one dispose thread
        // notifies while others are still pending, or can return spuriously.
        while (pendingDisposes > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt abandons initialization: no engine is created and no callback is
                // sent.
                return;
            }
        }
        // A second call while an engine exists does nothing, and initAgoraSDKSuccess is not sent
        // again.
        if (RTC_ENGINE == null) {
            try {
                resetAppId(appName);
                // The event handler registered here is the same one that disposeAgoraSdk removes.
                RTC_ENGINE = RtcEngine.create(AppConst.MAIN_ACTIVITY, PRIVATE_APP_ID, AgoraEngineEventHandler.mRtcEventHandler);
                // 频道模式
                RTC_ENGINE.setChannelProfile(1);
                // 用户角色（观众）
                RTC_ENGINE.setClientRole(2);
                // 默认扬声器
                RTC_ENGINE.setDefaultAudioRoutetoSpeakerphone(true);
                // 音量监听
                RTC_ENGINE.enableAudioVolumeIndication(100,3,false);
                //设置声音模式
                RTC_ENGINE.setAudioProfile(0,3);

                RTC_ENGINE.setCameraCapturerConfiguration(new CameraCapturerConfiguration(CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE,CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT));

                RTC_ENGINE.enableVideo();
                // 设置本地视频投射
                RTC_ENGINE.enableLocalVideo(false);

                RTC_ENGINE.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_360x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
                // Sent only if every setup call above completed. On an exception it is only
                // logged, and an engine that create already returned stays assigned.
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("initAgoraSDKSuccess","initAgoraSDKSuccess");
            }catch (Exception e){
                Log.e("InitAgoraSdkFunction", "error:" + e );
                e.printStackTrace();
            }
        }
    }

    private void resetAppId(String appName) {
        // Only the two listed app names pick the tengxun ID; any other name, null included, picks
        // the 16vs one.
        if(PRIVATE_APP_ID == null){
            if("QbanMobile_TX_LY".equals(appName)||"QbanMobile_QQGAME".equals(appName)){
                PRIVATE_APP_ID = PRIVATE_APP_ID_tengxun;
            }else {
                PRIVATE_APP_ID = PRIVATE_APP_ID_16vs;
            }
        }
    }

    public static String CHANNEL_NAME_MAIN = "100";

    public synchronized void joinVoiceChannel(String params) {
        try {
            // Expects the keys channelName, token, uidStr, cRoleStr and roomType. getString throws
            // JSONException when any of them is absent, and that is caught and printed before the
            // engine is touched, so nothing is joined.
            JSONObject jsonObject = new JSONObject(params);
            String channelName = jsonObject.getString("channelName");
            String token = jsonObject.getString("token");
            String uidStr = jsonObject.getString("uidStr");
            String cRoleStr = jsonObject.getString("cRoleStr");
            // These are the values used when the strings are empty. For example, uidStr "" keeps
            // uid 0 and cRoleStr "" keeps role 1.
            int uid = 0;
            int cRole = 1;
            AppConst.roomType = jsonObject.getString("roomType");

            if(uidStr != null && !"".equals(uidStr)){
                // A non-numeric string throws NumberFormatException, which the JSONException catch
                // does not handle, so it propagates to the caller.
                uid = Integer.parseInt(uidStr);
            }
            if(cRoleStr != null && !"".equals(cRoleStr)){
                cRole = Integer.parseInt(cRoleStr);
            }

            if (RTC_ENGINE != null) {
                RTC_ENGINE.setClientRole(cRole);
                // This reports success as soon as joinChannel accepts the call, before the join has
                // finished; a negative return code is a refused call.
                if (RTC_ENGINE.joinChannel(token, channelName, "OpenVCall", uid) >= 0) {
                    AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("joinVoiceChannelSuccess","joinVoiceChannelSuccess");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void leaveVoiceChannel(){
        try {
            if (RTC_ENGINE != null) {
                // Marks the call as ended so that disposeAgoraSdk skips stopping the mixing.
                AppConst.mCallEnd = true;
                RTC_ENGINE.leaveChannel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void muteAudio(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String muteFlagStr = jsonObject.getString("muteFlag");
            Boolean muteFlag = false;
            // Only the exact string "1" mutes; "0", "true" or any other value unmutes.
            if("1".equals(muteFlagStr)){
                muteFlag = true;
            }
            if (RTC_ENGINE != null) {
                // Silences incoming remote audio only, while muteMicphone acts on the outgoing
                // local stream.
                RTC_ENGINE.muteAllRemoteAudioStreams(muteFlag);
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("muteAudioSuccess","muteAudioSuccess");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void muteMicphone(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String muteFlagStr = jsonObject.getString("muteFlag");
            Boolean muteFlag = false;
            if("1".equals(muteFlagStr)){
                muteFlag = true;
            }
            if (RTC_ENGINE != null) {
                // Stops sending the local stream. setMicphoneState instead changes the recording
                // volume and keeps the stream flowing.
                RTC_ENGINE.muteLocalAudioStream(muteFlag);
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("muteMicphoneSuccess","muteMicphoneSuccess");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // 设置麦克风状态
    public synchronized void setMicphoneState(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String openFlagStr = jsonObject.getString("openFlag");
            if (RTC_ENGINE != null) {
                // "1" restores the full recording volume of 100; any other value drops it to 0.
                if("1".equals(openFlagStr)){
                    RTC_ENGINE.adjustRecordingSignalVolume(100);
                }else{
                    RTC_ENGINE.adjustRecordingSignalVolume(0);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void renewToken(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String newToken = jsonObject.getString("newToken");
            if (RTC_ENGINE != null) {
                // Only hands the new token to the engine; no success callback is sent.
                RTC_ENGINE.renewToken(newToken);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void setUserRole(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String roleStr = jsonObject.getString("role");
            int role = 1;
            // Parses the same way as cRoleStr in joinVoiceChannel, with role 1 when the string is
            // empty.
            if(roleStr != null && !"".equals(roleStr)){
                role = Integer.parseInt(roleStr);
            }
            if (RTC_ENGINE != null) {
                RTC_ENGINE.setClientRole(role);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void setSpeakerState(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String stateStr = jsonObject.getString("state");
            if (RTC_ENGINE != null) {
                // Any state other than "1" turns the speakerphone off.
                if("1".equals(stateStr)){
                    RTC_ENGINE.setEnableSpeakerphone(true);
                }else {
                    RTC_ENGINE.setEnableSpeakerphone(false);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public synchronized void enableAudioVolumeIndication(String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            String enableFlagStr = jsonObject.getString("enableFlag");
            Boolean enableFlag = false;
            // The parsed flag also becomes the third argument below, so indication is reported
            // only while enabled.
            if("1".equals(enableFlagStr)){
                enableFlag = true;
            }
            if (RTC_ENGINE != null) {
                // Keeps the 100 interval and smoothing 3 used at init while enabled; interval 0
                // switches the indication off.
                RTC_ENGINE.enableAudioVolumeIndication(enableFlag ? 100 : 0,3,enableFlag);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // 播放混音音乐
    public synchronized void startAudioMixing(String audioPath) {
        if (RTC_ENGINE != null) {
            // path:播放文件路径 loopback：是否循环播放；replace：是否远端给定的音轨；cycle：音轨回放次数
            RTC_ENGINE.startAudioMixing(audioPath, shouldLoop, replaceMic, loopCount);
            // 用于调节混音音量大小 0-100
            RTC_ENGINE.adjustAudioMixingVolume(volume);
            // 销毁定时器
            destroyTimer();
            // 初始化定时器
            initTimer();
            if (mTimer != null) {
                // 每秒上报当前播放位置
                mTimer.schedule(mTimerTask, 0, 1000);
            }
            isPause = false;
        }
    }

    // 停止音乐播放
    public synchronized void stopAudioMixing() {
        // Runs on a new thread, so isPause and the timer are changed after this method has already
        // returned. A startAudioMixing that gets there first has replaced the song and its timer,
        // which the thread then leaves playing.
        final Timer timer = mTimer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AgoraSDK.this) {
                    if (RTC_ENGINE != null && mTimer == timer) {
                        RTC_ENGINE.stopAudioMixing();
                        isPause = false;
                        // 停止定时器
                        if (mTimer != null) {
                            // This only cancels; mTimer and mTimerTask keep their references until
                            // the next destroyTimer.
                            mTimer.cancel();
                        }
                    }
                }
            }
        }).start();
    }

    // 暂停音乐播放
    public synchronized void pauseAudioMixing() {
        if (RTC_ENGINE != null) {
            RTC_ENGINE.pauseAudioMixing();
            // With this guard, repeated pauses cancel the timer once, and isPause tells
            // resumeAudioMixing to rebuild it.
            if (!isPause) {
                isPause = true;
                if (mTimer != null) {
                    // A cancelled java.util.Timer cannot be scheduled again, which is why resume
                    // builds a new one rather than reusing this one.
                    mTimer.cancel();
                }
            }
        }
    }

    // 暂停之后重新播放
    public synchronized void resumeAudioMixing() {
        if (RTC_ENGINE != null) {
            RTC_ENGINE.resumeAudioMixing();
            // Resuming without a prior pause leaves the running timer alone, so a second
            // one-second reporter is never started.
            if (isPause) {
                destroyTimer();
                initTimer();
                if (mTimer != null) {
                    mTimer.schedule(mTimerTask, 0, 1000);
                }
                isPause = false;
            }
        }
    }

    /*******************************
     * 调整本地播放和远端会给出给混音的音量
     *******************************/
    public synchronized void adjustAudioMixingVolume(int volume) {
        // Out-of-range values such as 120 or -5 are ignored entirely, and the stored volume stays
        // as it was for the next startAudioMixing.
        if (RTC_ENGINE != null && volume <= 100 && volume >= 0) {
            this.volume = volume;
            RTC_ENGINE.adjustAudioMixingVolume(volume);
        }
    }

    /**
     * Not synchronized itself; the callers shown here run it inside synchronized methods. It only
     * builds the objects, and scheduling is left to the caller.
     */
    public void initTimer() {
        //分配定时器资源，准备定时操作
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                String currentTime = "";
                if (RTC_ENGINE != null) {
                    // The position comes back in milliseconds and is sent as whole seconds by
                    // integer division, e.g. 65432 becomes "65".
                    currentTime += (RTC_ENGINE.getAudioMixingCurrentPosition() / 1000);
                    AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("currentTime",currentTime);
                }
            }
        };
        mTimer = new Timer();
    }

    // 销毁定时器
    public void destroyTimer() {
        // Nulling both afterwards means a later pause, stop or dispose finds no timer to cancel.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    public synchronized int setLocalVoiceChanger(int voiceFlag) {
        if (RTC_ENGINE != null) {
            // Passes the engine's own result code through, or returns -1 when no engine exists.
            return RTC_ENGINE.setLocalVoiceChanger(voiceFlag);
        }else{
            return -1;
        }
    }

    //set preset of audio sound
    public synchronized int setLocalVoiceReverbPreset(int presetFlag){
        if (RTC_ENGINE != null) {
            // Same contract as setLocalVoiceChanger: the engine's code, or -1 without an engine.
            return RTC_ENGINE.setLocalVoiceReverbPreset(presetFlag);
        }else{
            return  -1;
        }
    }

    /**
     * Created once by initVideoLive and shared by local preview and remote rendering, so only one
     * video view exists at a time.
     */
    private SurfaceView videoView = null;
    /**
     * Shared canvas whose uid and view are rewritten by previewVideoLive, renderRemoteUser and
     * removeRtcVideo.
     */
    private VideoCanvas videoCanvas = null;

    /**
     * Must run before the other video methods, which dereference videoCanvas and videoView. Later
     * calls skip the layout and only add the existing view again.
     */
    public void initVideoLive(FrameLayout eRoomContainer, JSONObject jsonParams) {
        if (videoView == null) {
            try {
                String appWidthStr       = jsonParams.getString("appWidth");
                String appHeightStr      = jsonParams.getString("appHeight");
                String appVideoXStr      = jsonParams.getString("appVideoX");
                String appVideoYStr      = jsonParams.getString("appVideoY");
                String appVideoWidthStr  = jsonParams.getString("appVideoWidth");
                String appVideoHeightStr = jsonParams.getString("appVideoHeight");
                double appWidthDouble    = Double.parseDouble(appWidthStr);
                double appHeightDouble   = Double.parseDouble(appHeightStr);
                double appVideoXDouble   = Double.parseDouble(appVideoXStr);
                double appVideoYDouble   = Double.parseDouble(appVideoYStr);
                double appVideoWidthDouble  = Double.parseDouble(appVideoWidthStr);
                double appVideoHeightDouble = Double.parseDouble(appVideoHeightStr);
                double eRoomContainerWidth  = eRoomContainer.getWidth();
                double eRoomContainerHeight = eRoomContainer.getHeight();

                // 计算surfaceView在容器显示区域的固定填充比例
                double surfaceFillRatio = eRoomContainerHeight / appHeightDouble;
                double fillAppWidth     = appWidthDouble * surfaceFillRatio;
                // 横向（X、宽度）使用的比例，纵向（Y、高度）始终使用高度比例
                double widthFillRatio   = surfaceFillRatio;

                // Height always fills the container. Width shrinks to fit only when the scaled app
                // would overflow: app 100x200 in a 150x400 container gives ratio 2 and width 200 >
                // 150, so widthFillRatio becomes 1.5.
                if (fillAppWidth > eRoomContainerWidth) {
                    widthFillRatio = eRoomContainerWidth / appWidthDouble;
                    fillAppWidth   = eRoomContainerWidth;
                }
                // Centres the app horizontally. For app 100x200 in a 300x400 container, ratio 2
                // gives a filled width of 200 and an offset of 50, so appVideoX 10 lands at 50 +
                // 20 = 70.
                int appVideoX = (int) ((eRoomContainerWidth - fillAppWidth) / 2 + appVideoXDouble * widthFillRatio);
                int appVideoY = (int) (appVideoYDouble * surfaceFillRatio);
                int appVideoWidth  = (int) (appVideoWidthDouble * widthFillRatio);
                int appVideoHeight = (int) (appVideoHeightDouble * surfaceFillRatio);

                videoView = RtcEngine.CreateRendererView(AppConst.MAIN_ACTIVITY);
                // Draws the video surface above the other views in the window.
                videoView.setZOrderOnTop(true);
                FrameLayout.LayoutParams rtcVideoParams = new FrameLayout.LayoutParams(appVideoWidth, appVideoHeight);
                videoView.setLayoutParams(rtcVideoParams);
                videoView.setX(appVideoX);
                videoView.setY(appVideoY);
            } catch (Exception x) {
                // A missing key or an unparsable number returns before videoView is assigned, so
                // the next call tries the layout again.
                x.printStackTrace();
                return;
            }

        }
        try {
            if (videoCanvas == null) {
                videoCanvas = new VideoCanvas(videoView);
                videoCanvas.renderMode = 1;
                videoCanvas.mirrorMode = 0;
            }
            eRoomContainer.addView(videoView);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Switches to role 1 and turns the camera on but mutes sending, so the user sees a local
     * preview until startVideoLive unmutes the stream.
     */
    public void previewVideoLive(String uid){
        int roleUid = 0;
        if(uid != null && !"".equals(uid)){
            // An empty or null uid falls back to 0.
            roleUid = Integer.parseInt(uid);
        }
        videoCanvas.uid  = roleUid;
        videoCanvas.view = videoView;

        RTC_ENGINE.setClientRole(1);
        RTC_ENGINE.enableLocalVideo(true);
        //render local video
        RTC_ENGINE.setupLocalVideo(videoCanvas);
        RTC_ENGINE.muteLocalVideoStream(true);
    }

    public void startVideoLive() {
        RTC_ENGINE.muteLocalVideoStream(false);
    }

    /**
     * Returns to role 2, the audience role set at init, turns the camera off, detaches local
     * rendering and takes the shared view out of the container.
     */
    public void stopVideoLive(final FrameLayout eRoomContainer, String uid) {
        int roleUid = 0;
        if(uid != null && !"".equals(uid)){
            roleUid = Integer.parseInt(uid);
        }
        RTC_ENGINE.setClientRole(2);
        RTC_ENGINE.enableLocalVideo(false);
        removeRtcVideo(roleUid,true);
        eRoomContainer.removeView(videoView);
    }

    /**
     * The remote branch reuses the shared canvas with a null view for that uid. After it, the
     * canvas holds no view until renderRemoteUser or previewVideoLive sets one again.
     */
    public void removeRtcVideo(int uid, boolean local) {
        if (local) {
            //stop render local video
            RTC_ENGINE.setupLocalVideo(null);
        } else {
            videoCanvas.view = null;
            videoCanvas.uid = uid;
            //stop render video of remote guest
            RTC_ENGINE.setupRemoteVideo(videoCanvas);
        }
    }

    /**
     * Points the shared canvas and view at one remote uid, so the view shows whichever remote user
     * was rendered last.
     */
    public void renderRemoteUser(String uid){
        int roleUid = 0;
        if(uid != null && !"".equals(uid)){
            roleUid = Integer.parseInt(uid);
        }
        videoCanvas.view = videoView;
        videoCanvas.uid  = roleUid;
        RTC_ENGINE.setupRemoteVideo(videoCanvas);
    }

    /**
     * The uid parses the same way as in renderRemoteUser, with 0 when it is empty.
     */
    public void removeRemoteUser(FrameLayout eRoomContainer,String uid){
        int roleUid = 0;
        if(uid != null && !"".equals(uid)){
            roleUid = Integer.parseInt(uid);
        }
        removeRtcVideo(roleUid,false);
        eRoomContainer.removeView(videoView);
    }

    public void switchCamera(){
        RTC_ENGINE.switchCamera();
    }

    /**
     * Passes the same fixed Constants defaults whether enabling or disabling.
     */
    public void setBeautyEffect(boolean enable){
        RTC_ENGINE.setBeautyEffectOptions(enable,Constants.DEFAULT_BEAUTY_OPTIONS);
    }

    /**
     * Returns at once. The teardown thread blocks on this instance's monitor until this method
     * exits, so the increment below always happens before the thread's decrement.
     */
    public synchronized void disposeAgoraSdk() {
        try {
            // 销毁混音所需的定时器资源
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AgoraSDK.this) {
                        if (RTC_ENGINE != null) {
                            // Skipped once leaveVoiceChannel has set mCallEnd.
                            if(!AppConst.mCallEnd){
                                RTC_ENGINE.stopAudioMixing();
                            }
                            // Runs under the same monitor as startAudioMixing, so it cannot
                            // interleave with a new timer being built.
                            destroyTimer();
                            RTC_ENGINE.leaveChannel();
                            RTC_ENGINE.removeHandler(AgoraEngineEventHandler.mRtcEventHandler);
                            // Engine teardown runs on a background thread; initAgoraSDK called
                            // right after this waits for it before creating a new engine.
                            RtcEngine.destroy();
                            RTC_ENGINE = null;
                        }
                        // Decremented even when no engine existed, so a dispose with nothing to
                        // destroy still releases any initAgoraSDK call that is waiting.
                        pendingDisposes--;
                        AgoraSDK.this.notifyAll();
                    }
                }
            }).start();
            pendingDisposes++;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
