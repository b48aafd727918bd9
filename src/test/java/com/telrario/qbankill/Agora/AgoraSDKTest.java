/*
 * Drives the voice and video bridge the way the game's scripts do: each test calls named script
 * functions on the launcher and reads back what the bridge sent to the scripts under each callback
 * name. Engine callbacks are fired directly on the shared event handler, as the SDK would fire
 * them. The engine, app ID, room type and call flag are static, so startGame clears them and
 * destroys any engine before starting a new game, keeping one test's state out of the next. Audio
 * mixing and disposal report from other threads, so those tests poll with await.
 */
package com.telrario.qbankill.Agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.telrario.qbankill.AppConst;
import com.telrario.qbankill.StartedGame;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.launcher.EgretLauncher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's scripts drive AgoraSDK through the launcher; the engine stand-in answers for the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AgoraSDKTest {

    /**
     * The static handler the engine reports to; calling its methods reproduces the callbacks the
     * SDK would make.
     */
    private static final IRtcEngineEventHandler ENGINE_EVENTS = AgoraEngineEventHandler.mRtcEventHandler;

    private EgretLauncher launcher;

    @Before
    public void startGame() {
        // Clearing these makes each test start with no engine, no app ID, no room type and the
        // call marked ended.
        AgoraSDK.RTC_ENGINE = null;
        AgoraSDK.PRIVATE_APP_ID = null;
        RtcEngine.destroy();
        AppConst.roomType = "";
        AppConst.mCallEnd = true;
        launcher = StartedGame.start().getLauncher();
    }

    private void scripts(String name, String message) {
        launcher.callFromScripts(name, message);
    }

    private List<String> received(String name) {
        return launcher.getScriptCalls(name);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts, so a condition that never
     * turns true fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * cRoleStr is included because a join without it is ignored, as joinWithoutAKeyChangesNothing
     * shows.
     */
    private void join(String roomType) {
        scripts("joinVoiceChannel", "{\"channelName\":\"100\",\"token\":\"t\",\"uidStr\":\"7\",\"cRoleStr\":\"1\",\"roomType\":\"" + roomType + "\"}");
    }

    @Test
    public void initReportsSuccessToTheScripts() {
        scripts("initAgoraSDK", "QbanMobile_TX_LY");

        // The init argument chooses the app ID: "QbanMobile_TX_LY" selects PRIVATE_APP_ID_tengxun,
        // and success is reported with the callback's own name as the message.
        assertEquals(Collections.singletonList("initAgoraSDKSuccess"), received("initAgoraSDKSuccess"));
        assertEquals(AgoraSDK.PRIVATE_APP_ID_tengxun, AgoraSDK.PRIVATE_APP_ID);
    }

    @Test
    public void joinUserEventsAndLeaveUseTheRoomTypesEventNames() {
        scripts("initAgoraSDK", "QbanMobile");
        // Each room type maps to an event-name prefix: MusicRoom to "music_", Wolfwords to
        // "wolfwords_", and Ktv to none.
        String[][] rooms = {{"MusicRoom", "music_"}, {"Wolfwords", "wolfwords_"}, {"Ktv", ""}};
        for (String[] room : rooms) {
            join(room[0]);
            ENGINE_EVENTS.onUserJoined(8, 20);
            ENGINE_EVENTS.onUserOffline(8, 1);
            scripts("leaveVoiceChannel", "");

            String prefix = room[1];
            // The join event carries the channel name and the uid parsed from uidStr as a number,
            // so "7" arrives as 7.
            assertEquals(Collections.singletonList("{\"channel\":\"100\",\"uid\":7,\"elapsed\":0}"), received(prefix + "join_channel_success_event"));
            assertEquals(Collections.singletonList("{\"uid\":8,\"elapsed\":20}"), received(prefix + "user_joined_event"));
            assertEquals(Collections.singletonList("{\"uid\":8,\"reason\":1}"), received(prefix + "user_offline_event"));
            assertEquals(1, received(prefix + "leave_channel_success_event").size());
        }
        // joinVoiceChannelSuccess has no prefix, so all three rooms add to one list.
        assertEquals(3, received("joinVoiceChannelSuccess").size());
    }

    @Test
    public void muteAudioAndMicReportSuccess() {
        scripts("initAgoraSDK", "QbanMobile");
        scripts("muteAudio", "{\"muteFlag\":\"1\"}");
        scripts("muteMicphone", "{\"muteFlag\":\"1\"}");

        assertEquals(Collections.singletonList("muteAudioSuccess"), received("muteAudioSuccess"));
        assertEquals(Collections.singletonList("muteMicphoneSuccess"), received("muteMicphoneSuccess"));
    }

    @Test
    public void audioMixingReportsItsPositionAndStates() throws InterruptedException {
        scripts("initAgoraSDK", "QbanMobile");
        join("MusicRoom");

        scripts("startAudioMixing", "/sdcard/song.mp3");
        // Position reports start at "0"; waiting for "1" shows they keep coming while mixing
        // plays.
        await(() -> received("currentTime").contains("1"));
        assertEquals("0", received("currentTime").get(0));

        scripts("pauseAudioMixing", "");
        // Counted after the pause and before the resume, so the wait below shows reporting starts
        // again once mixing resumes.
        int reported = received("currentTime").size();
        scripts("resumeAudioMixing", "");
        await(() -> received("currentTime").size() > reported);

        scripts("stopAudioMixing", "");
        await(() -> received("playSongState").size() == 4);
        // Each mixing state change is forwarded in order, so start, pause, resume and stop give
        // these four codes.
        assertEquals(Arrays.asList("710", "711", "710", "713"), received("playSongState"));
    }

    @Test
    public void videoLiveShowsTheScaledViewInTheRootLayoutUntilStopped() {
        FrameLayout root = launcher.getRootFrameLayout();
        scripts("initAgoraSDK", "QbanMobile");
        // The app's layout is twice the root's height, so everything is halved and centred.
        String layout = String.format("{\"appWidth\":\"%d\",\"appHeight\":\"%d\",\"appVideoX\":\"100\",\"appVideoY\":\"200\",\"appVideoWidth\":\"300\",\"appVideoHeight\":\"400\"}",
                root.getWidth() * 2, root.getHeight() * 2);

        // With the app size twice the root's, x 100, y 200, width 300 and height 400 halve to 50,
        // 100, 150 and 200 in root pixels.
        scripts("initVideoLive", layout);
        assertEquals(1, root.getChildCount());
        View video = root.getChildAt(0);
        assertEquals(50f, video.getX(), 0f);
        assertEquals(100f, video.getY(), 0f);
        assertEquals(150, video.getLayoutParams().width);
        assertEquals(200, video.getLayoutParams().height);

        scripts("previewVideoLive", "7");
        scripts("startVideoLive", "");
        scripts("stopVideoLive", "7");
        // Stopping the live video removes the view initVideoLive added, leaving the root empty.
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void disposeStopsMixingLeavesAndAllowsANewInit() throws InterruptedException {
        scripts("initAgoraSDK", "QbanMobile");
        join("MusicRoom");
        scripts("startAudioMixing", "/sdcard/song.mp3");

        scripts("disposeAgoraSdk", "");
        // Disposal completes on another thread, so the test waits until the static engine
        // reference is cleared.
        await(() -> AgoraSDK.RTC_ENGINE == null);
        // Disposing while mixing stops the mixing first, reported as the stop code, then leaves
        // the channel under the room's prefix.
        assertEquals(Arrays.asList("710", "713"), received("playSongState"));
        assertEquals(1, received("music_leave_channel_success_event").size());

        scripts("initAgoraSDK", "QbanMobile");
        assertEquals(2, received("initAgoraSDKSuccess").size());
    }

    @Test
    public void initRightAfterDisposeWaitsForItAndMakesANewEngine() {
        scripts("initAgoraSDK", "QbanMobile");
        join("MusicRoom");
        scripts("startAudioMixing", "/sdcard/song.mp3");

        for (int inits = 2; inits <= 4; inits++) { // a race with the teardown's thread: a few rounds
            scripts("disposeAgoraSdk", "");
            scripts("initAgoraSDK", "QbanMobile");
            // Every init issued right after a dispose must still succeed and be counted, while the
            // channel is left only once across all disposals.
            assertEquals(inits, received("initAgoraSDKSuccess").size());
        }
        assertEquals(1, received("music_leave_channel_success_event").size());
        // After the last init an engine exists, so a late teardown did not clear the new engine.
        assertNotNull(AgoraSDK.RTC_ENGINE);
    }

    @Test
    public void joinWithoutAKeyChangesNothing() {
        scripts("initAgoraSDK", "QbanMobile");
        scripts("joinVoiceChannel", "{\"channelName\":\"100\",\"token\":\"t\",\"uidStr\":\"7\",\"roomType\":\"MusicRoom\"}");

        // Without cRoleStr the join does nothing: the room type stays empty and neither success
        // callback fires.
        assertEquals("", AppConst.roomType);
        assertTrue(received("joinVoiceChannelSuccess").isEmpty());
        assertTrue(received("join_channel_success_event").isEmpty());
    }

    @Test
    public void audioMixingVolumeOutside0To100IsIgnored() {
        scripts("initAgoraSDK", "QbanMobile");
        scripts("adjustAudioMixingVolume", "80");
        scripts("adjustAudioMixingVolume", "101");
        scripts("adjustAudioMixingVolume", "-1");

        // Only volumes from 0 to 100 are applied, so 101 and -1 leave the playout volume at 80.
        assertEquals(80, AgoraSDK.RTC_ENGINE.getAudioMixingPlayoutVolume());
    }

    @Test
    public void audioMixingStateReachesTheScriptsInAMusicRoomOnly() {
        // These callbacks fire without init or join; only the static roomType decides whether they
        // reach the scripts.
        AppConst.roomType = "MusicRoom";
        ENGINE_EVENTS.onAudioMixingStateChanged(714, 701);
        ENGINE_EVENTS.onAudioMixingStateChanged(710, 0);
        AppConst.roomType = "Wolfwords";
        ENGINE_EVENTS.onAudioMixingStateChanged(711, 0);

        // In MusicRoom, state 714 with 701 sends "701" to playSongError and state 710 with 0 sends
        // "710" to playSongState; the call made in Wolfwords sends neither.
        assertEquals(Collections.singletonList("701"), received("playSongError"));
        assertEquals(Collections.singletonList("710"), received("playSongState"));
    }
}
