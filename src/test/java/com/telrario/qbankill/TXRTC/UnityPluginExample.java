/*
 * Walks once through the voice-room calls in the order Unity makes them: init, join a MusicRoom,
 * mute, volume reports, leave and dispose. It prints each call and each message that reaches
 * Unity, so the flow can be read from the console. The listener records message names so that
 * waitFor can block until an asynchronous reply arrives. The volume report for two users is fed
 * straight into the cloud's listener.
 */
package com.telrario.qbankill.TXRTC;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrario.qbankill.MainActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part of the voice-room plug-in: registers the listener that Unity's messages reach,
 * creates TRTCSDK and calls it, and prints each message. Run: mvn -q test -Dtest=UnityPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    /**
     * Message names only, guarded by its own lock because both the listener and waitFor touch it.
     */
    private final List<String> names = new ArrayList<>();

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.setAndroidSendMessageToUnityListener((name, message) -> {
            synchronized (names) {
                names.add(name);
            }
            // Messages that only repeat their own name, such as the init and mute replies, print
            // just the name.
            System.out.println("  to Unity: " + name + (message.equals(name) ? "" : "  " + message));
        });

        TRTCSDK sdk = new TRTCSDK();
        step("initTRTCSDK");
        sdk.initTRTCSDK("QbanMobile");
        step("joinVoiceChannel, a MusicRoom");
        sdk.joinVoiceChannel("{\"channelName\":\"8001\",\"token\":\"sig\",\"uidStr\":\"1001\",\"cRoleStr\":\"1\",\"roomType\":\"MusicRoom\",\"appIdTX\":\"\"}");
        waitFor("music_join_channel_success_event");
        step("muteMicphone");
        sdk.muteMicphone("{\"muteFlag\":\"1\"}");
        step("enableAudioVolumeIndication; the SDK then hears user 1001 and user 2002");
        sdk.enableAudioVolumeIndication("{\"enableFlag\":\"1\"}");
        // Fed directly into the listener, so the volume events reach Unity at once, without
        // waiting.
        TRTCCloud.sharedInstance(main).getListener().onUserVoiceVolume(
                new ArrayList<>(Arrays.asList(volume("1001", 35), volume("2002", 60))), 60);
        step("leaveVoiceChannel");
        sdk.leaveVoiceChannel();
        waitFor("music_leave_channel_success_event");
        step("disposeTRTCSdk");
        TRTCCloud cloud = TRTCCloud.sharedInstance(main);
        sdk.disposeTRTCSdk();
        // Disposal finishes on its own, so the loop spins until sharedInstance returns a new
        // object; unlike the tests, this loop has no time limit.
        while (TRTCCloud.sharedInstance(main) == cloud) {
            Thread.sleep(10);
        }
        System.out.println("  (the SDK is destroyed)");
    }

    private static void step(String call) {
        System.out.println("Unity calls " + call);
    }

    private static TRTCCloudDef.TRTCVolumeInfo volume(String userId, int volume) {
        TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
        info.userId = userId;
        info.volume = volume;
        info.vad = 1;
        return info;
    }

    /** Runs the main thread, where the SDK calls back, until Unity has the named message. */
    private void waitFor(String name) throws InterruptedException {
        // Gives up after 500 rounds of idling plus a 10 ms sleep, about 5 s, and throws an
        // AssertionError naming the missing message.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (names) {
                if (names.contains(name)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(name + " never reached Unity");
    }
}
