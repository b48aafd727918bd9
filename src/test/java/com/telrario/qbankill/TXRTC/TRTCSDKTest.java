/*
 * Drives TRTCSDK through its public calls the way Unity does and checks two things: the messages
 * that reach MainActivity's Unity listener, kept as "name message" lines, and the state that
 * TRTCCloud.sharedInstance reports afterwards. Remote users and SDK events are played by calling
 * the cloud's own listener directly. Downloads come from a local HttpServer into a temporary
 * folder. SDK callbacks land on the main looper, so every wait idles that looper. setUp resets
 * static fields of AppConst and TRTCSDK, and tearDown disposes the SDK and waits until
 * sharedInstance returns a new object.
 */
package com.telrario.qbankill.TXRTC;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telrario.qbankill.AppConst;
import com.telrario.qbankill.MainActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity creates TRTCSDK and calls it; the TRTC stand-in answers for the SDK, the test for other users. */
@RunWith(RobolectricTestRunner.class)
public class TRTCSDKTest {

    /**
     * A fresh folder for each test, used as the app folder given to initDownLoadPath, so
     * downloaded files never carry over from one test to the next.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Every name and message sent to Unity, as "name message". */
    private final List<String> toUnity = Collections.synchronizedList(new ArrayList<>());
    /**
     * Request paths the local server saw, in arrival order; synchronized because the server's
     * handler thread adds to it while the test thread reads it.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private MainActivity main;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own TRTCSDK, while the
     * cloud behind it comes from sharedInstance.
     */
    private TRTCSDK sdk = new TRTCSDK();
    /**
     * Set by init; tearDown disposes the SDK only when this is non-null.
     */
    private TRTCCloud cloud;
    /**
     * Set only by startServer and stopped in tearDown with no delay.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // The activity is the Context passed to TRTCCloud.sharedInstance in init, tearDown and the
        // dispose test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener is static, so every message TRTCSDK sends to Unity lands in this test's
        // list; tearDown sets it back to null so it does not reach into the next test.
        MainActivity.setAndroidSendMessageToUnityListener((name, message) -> toUnity.add(name + " " + message));
        // Static state lives on between tests in the same JVM, so the room type and the scoring
        // and music states are reset; the volume test, for example, relies on gradeStatus moving
        // from 1 to 2.
        AppConst.roomType = "";
        TRTCSDK.gradeStatus = 0;
        TRTCSDK.playMusicStatus = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Disposal finishes asynchronously, so tearDown waits until sharedInstance returns a
        // different object before the next test builds its own.
        if (cloud != null) {
            sdk.disposeTRTCSdk();
            TRTCCloud disposed = cloud;
            await(() -> TRTCCloud.sharedInstance(main) != disposed);
        }
        if (server != null) {
            server.stop(0);
        }
        MainActivity.setAndroidSendMessageToUnityListener(null);
    }

    /**
     * Lets JSON be written with single quotes inside Java strings, e.g. {'muteFlag':'1'} becomes
     * {"muteFlag":"1"}; this only works while no value needs a literal single quote.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, which is about
     * 5 s plus idle time, then fails with an assertion if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the looper's clock forward by ms and runs whatever falls due, so timed callbacks such
     * as mixing progress fire without waiting in real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Matches the name plus a space, so "playSongState 710" yields "710" and a longer name that
     * merely starts the same way is not picked up. The loop holds the list's lock because
     * iterating a synchronizedList needs it while other threads append.
     */
    private List<String> received(String name) {
        List<String> messages = new ArrayList<>();
        synchronized (toUnity) {
            for (String line : toUnity) {
                if (line.startsWith(name + " ")) {
                    messages.add(line.substring(name.length() + 1));
                }
            }
        }
        return messages;
    }

    /**
     * Reads the shared cloud after TRTCSDK has set it up, so assertions see the state TRTCSDK left
     * on it and sdkEvents reaches the listener TRTCSDK registered.
     */
    private void init() {
        sdk.initTRTCSDK("QbanMobile_TX_LY");
        cloud = TRTCCloud.sharedInstance(main);
    }

    /**
     * Calling this listener plays the part of the SDK raising an event.
     */
    private TRTCCloudListener sdkEvents() {
        return cloud.getListener();
    }

    /**
     * Joins channel room1 as uid 1001 with role 1. The roomType picks the prefix on the event
     * names, and the looper is idled so the join reply reaches Unity before the caller checks.
     */
    private void join(String roomType) {
        sdk.joinVoiceChannel(q("{'channelName':'room1','token':'sig','uidStr':'1001','cRoleStr':'1','roomType':'" + roomType + "','appIdTX':''}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves "served <path>" for each request on 127.0.0.1 and returns the server's url. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the url and for
        // cacheFolder.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with 200 and a body naming the path, e.g. /lyric/k1.vtt returns
        // "served /lyric/k1.vtt", so a test can tell which url filled which file.
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            byte[] body = ("served " + exchange.getRequestURI().getPath()).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The cache folder that initDownLoadPath forms from the app folder and the CDN url. */
    private String cacheFolder(String cdnUrl) {
        sdk.initDownLoadPath(folder.getRoot() + "/", cdnUrl, "songs");
        // Must equal the folder TRTCSDK derives from the app folder and the CDN url. It reads
        // server's port, so startServer has to run first.
        return folder.getRoot() + "/http/127.0.0.1#0A" + server.getAddress().getPort() + "/cdn/QiangGeResource/";
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
    }

    @Test
    public void initReportsSuccessToUnity() {
        init();

        assertEquals(Collections.singletonList("initAgoraSDKSuccess"), received("initAgoraSDKSuccess"));
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, cloud.getAudioRoute());
    }

    @Test
    public void joinAndOtherUsersEventsUseTheRoomTypesNames() {
        init();
        // Each pair is a roomType and the prefix expected on its event names; Lobby gets no
        // prefix.
        String[][] rooms = {{"MusicRoom", "music_"}, {"Wolfwords", "wolfwords_"}, {"WolfScript", "wolfscript_"},
                {"QiangGe", "qiangge_"}, {"Ktv", "ktv_"}, {"Lobby", ""}};
        for (String[] room : rooms) {
            // Cleared for each room so the list holds only that round's messages, in order.
            toUnity.clear();
            join(room[0]);
            sdkEvents().onRemoteUserEnterRoom("2002");
            sdkEvents().onRemoteAudioStatusUpdated("2002", 1, 0, null);
            sdkEvents().onConnectionRecovery();
            // The error code is passed to Unity unchanged as the error field.
            sdkEvents().onError(-3301, "enter room failed", null);
            sdkEvents().onRemoteUserLeaveRoom("2002", 0);

            String p = room[1];
            // The first reply carries no prefix; the remaining events follow the order in which
            // the listener was called.
            assertEquals(Arrays.asList("joinVoiceChannelSuccess joinVoiceChannelSuccess",
                    p + "join_channel_success_event " + q("{'channel':'room1','uid':'1001','elapsed':0}"),
                    p + "user_joined_event " + q("{'uid':'2002'}"),
                    p + "remote_audio_state_changed_event " + q("{'uid':'2002','state':1,'reason':0}"),
                    p + "rejoin_channel_success_event " + q("{'channel':'room1','uid':'1001','elapsed':0}"),
                    p + "agora_error_event " + q("{'error':-3301}"),
                    p + "user_offline_event " + q("{'uid':'2002','reason':0}")), toUnity);
        }
        // After six joins with no leave, the cloud is still in a room with local audio started.
        assertTrue(cloud.isInRoom());
        assertTrue(cloud.isLocalAudioStarted());
    }

    @Test
    public void leaveRunsItsTaskUntilTheRoomIsLeft() throws Exception {
        init();
        join("MusicRoom");

        sdk.leaveVoiceChannel();
        // The leave completes off the test thread, so the test waits for its event instead of
        // idling once.
        await(() -> !received("music_leave_channel_success_event").isEmpty());

        assertEquals(Collections.singletonList(q("{'stats':0}")), received("music_leave_channel_success_event"));
        assertFalse(cloud.isInRoom());
        assertFalse(cloud.isLocalAudioStarted());
        // Leaving also clears the app-wide AppConst.isInRoomChannel flag.
        assertFalse(AppConst.isInRoomChannel);
    }

    @Test
    public void muteAudioAndMuteMicphoneMuteTheOtherUsersAndTheLocalUser() {
        init();
        toUnity.clear();

        // muteAudio mutes every remote user and muteMicphone mutes the local user; each replies
        // with a success message named after the call.
        sdk.muteAudio(q("{'muteFlag':'1'}"));
        sdk.muteMicphone(q("{'muteFlag':'1'}"));

        assertEquals(Arrays.asList("muteAudioSuccess muteAudioSuccess", "muteMicphoneSuccess muteMicphoneSuccess"), toUnity);
        assertTrue(cloud.isAllRemoteAudioMuted());
        assertTrue(cloud.isLocalAudioMuted());
    }

    @Test
    public void micStateSetsTheCaptureVolume() {
        init();

        // openFlag 0 sets the capture volume to 0, and 1 sets it to 100.
        sdk.setMicphoneState(q("{'openFlag':'0'}"));
        assertEquals(0, cloud.getAudioCaptureVolume());
        sdk.setMicphoneState(q("{'openFlag':'1'}"));
        assertEquals(100, cloud.getAudioCaptureVolume());
    }

    @Test
    public void roleSwitchesAndStartsOrStopsTheCapture() {
        init();

        // Role 1 makes the user an anchor and starts local audio; role 2 makes the user audience
        // and stops it.
        sdk.setUserRole(q("{'role':'1'}"));
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.getRole());
        assertTrue(cloud.isLocalAudioStarted());
        sdk.setUserRole(q("{'role':'2'}"));
        assertEquals(TRTCCloudDef.TRTCRoleAudience, cloud.getRole());
        assertFalse(cloud.isLocalAudioStarted());
    }

    @Test
    public void speakerStateRoutesToEarpieceOrSpeaker() {
        init();

        // state 1 routes audio to the earpiece, and 0 routes it back to the speaker.
        sdk.setSpeakerState(q("{'state':'1'}"));
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, cloud.getAudioRoute());
        sdk.setSpeakerState(q("{'state':'0'}"));
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, cloud.getAudioRoute());
    }

    @Test
    public void volumeEventsNameTheSpeakersAndStartQiangGeScoringWhenTheLocalUserIsHeard() {
        init();
        join("QiangGe");
        sdk.enableAudioVolumeIndication(q("{'enableFlag':'1'}"));
        assertTrue(cloud.isAudioVolumeEvaluationEnabled());
        TRTCSDK.gradeStatus = 1;

        // A report that only has remote user 2002 leaves gradeStatus at 1; it becomes 2 once the
        // local user 1001 is heard.
        sdkEvents().onUserVoiceVolume(volumes("2002", 40, 1), 40);
        assertEquals(1, TRTCSDK.gradeStatus);
        sdkEvents().onUserVoiceVolume(volumes("1001", 60, 1), 60);

        // Each report becomes one event whose key is speaker_ followed by the user id.
        assertEquals(Arrays.asList(q("{'speaker_2002':40}"), q("{'speaker_1001':60}")),
                received("qiangge_audio_volume_indication_event"));
        assertEquals(2, TRTCSDK.gradeStatus);
    }

    /**
     * Wraps one user's volume info in the ArrayList type that onUserVoiceVolume takes.
     */
    private static ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes(String userId, int volume, int vad) {
        TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
        info.userId = userId;
        info.volume = volume;
        info.vad = vad;
        return new ArrayList<>(Collections.singletonList(info));
    }

    @Test
    public void audioMixingStartsPausesResumesStopsAndEnds() throws Exception {
        init();
        join("MusicRoom");

        sdk.startAudioMixing("/sdcard/song.mp3");
        idleFor(1000);
        sdk.pauseAudioMixing();
        idleFor(2000);
        sdk.resumeAudioMixing();
        idleFor(1000);
        // Start gives 0, a second of play gives 710, pause gives 711, the two paused seconds add
        // nothing, and a second after resume adds another 710.
        assertEquals(Arrays.asList("0", "710", "711", "710"), received("playSongState"));
        sdk.stopAudioMixing();
        // Stop reports asynchronously, so the test waits for a fifth state, which is 713.
        await(() -> received("playSongState").size() == 5);
        assertEquals("713", received("playSongState").get(4));

        toUnity.clear();
        sdk.startAudioMixing("/sdcard/song.mp3");
        idleFor(5000);
        await(() -> received("playSongState").contains("713"));
        // Five uninterrupted seconds yield four 710s and then 713, the same code stop produced,
        // with no stop call.
        assertEquals(Arrays.asList("0", "710", "710", "710", "710", "713"), received("playSongState"));
    }

    @Test
    public void voiceChangerAndReverbAnswerOneOnceInitAndMinusOneBefore() {
        // Both voice effects return -1 before init and 1 after it.
        assertEquals(-1, sdk.setLocalVoiceChanger(5));
        assertEquals(-1, sdk.setLocalVoiceReverbPreset(1));

        init();

        assertEquals(1, sdk.setLocalVoiceChanger(5));
        assertEquals(1, sdk.setLocalVoiceReverbPreset(1));
    }

    @Test
    public void ktvSongResourcesDownloadTheLyricAndMidiIntoTheCacheFolder() throws Exception {
        String url = startServer();
        String cache = cacheFolder(url + "cdn/");
        init();
        join("Ktv");

        // The first argument is one comma-separated item of song id, token, lyric url and midi
        // url. Each file is saved in the cache folder under the last part of its url, e.g.
        // lyric/k1.vtt becomes cache + "k1.vtt".
        sdk.startDownLoadSongResource("k1,token," + url + "lyric/k1.vtt," + url + "midi/k1.pitch", "0", "0", "1");
        // Waiting for the second completion message means both files are in place before they are
        // read.
        await(() -> received("downLoadAllSongResourceComplete").size() == 2);

        assertEquals("served /lyric/k1.vtt", read(cache + "k1.vtt"));
        assertEquals("served /midi/k1.pitch", read(cache + "k1.pitch"));
        assertEquals(Collections.singletonList(cache + "k1.vtt"), received("ktvdownloadLyricComplete"));
        // The lyric notice must come before the last completion message.
        assertTrue(toUnity.indexOf("ktvdownloadLyricComplete " + cache + "k1.vtt") < toUnity.lastIndexOf("downLoadAllSongResourceComplete "));
    }

    @Test
    public void theLicenceRefusesTheSongPreloadAndTheScorer() {
        init();
        join("Ktv");

        sdk.startDownLoadSongResource("k1,token,lyricUrl,midiUrl", "0", "1", "0");
        sdk.startKtvScore("k1");

        // Both the preload and the scorer are refused, and each refusal reaches Unity as
        // ktvdownloadAllSongFailed naming the call and the song id.
        assertEquals(Arrays.asList("preloadMusic songId:k1", "onMIDIScoreError:k1"), received("ktvdownloadAllSongFailed"));
    }

    @Test
    public void customCommandsFromTheSingerReachUnityOnlyOnceTheSongIsPrepared() {
        init();
        join("Ktv");
        toUnity.clear();

        // Three commands from user 2002 as UTF-8 JSON. sendMsg names the command, and the field of
        // the same name holds its data.
        sdkEvents().onRecvCustomCmdMsg("2002", 3, 1, q("{'sendMsg':'startPlayKtvSong','startPlayKtvSong':'1'}").getBytes(UTF_8));
        sdkEvents().onRecvCustomCmdMsg("2002", 4, 2, q("{'sendMsg':'ktvCurrentSongInfo','ktvCurrentSongInfo':{'ktvLyricPtsMS':1500,'pitch':60}}").getBytes(UTF_8));
        sdkEvents().onRecvCustomCmdMsg("2002", 5, 3, q("{'sendMsg':'ktvAddScoreInfo','ktvAddScoreInfo':{'currentScore':80,'totalScore':80}}").getBytes(UTF_8));

        // The licence refuses the song, so it is never prepared: its start and lyric stream stay out.
        assertEquals(Collections.singletonList("ktvMidiSCore " + q("{'currentScore':80,'totalScore':80}")), toUnity);
    }

    @Test
    public void disposeLeavesDestroysTheSdkAndAllowsANewInit() throws Exception {
        init();
        join("MusicRoom");
        TRTCCloud first = cloud;

        sdk.disposeTRTCSdk();
        await(() -> TRTCCloud.sharedInstance(main) != first);
        // One more idle delivers any callback the disposal posted before the assertions check that
        // no leave event reached Unity.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.isInRoom());
        assertFalse(first.isLocalAudioStarted());
        // After dispose, voice effects return -1 again, as they do before init, and a new init
        // reports success a second time.
        assertEquals(-1, sdk.setLocalVoiceChanger(1));
        assertTrue(received("music_leave_channel_success_event").isEmpty());
        init();
        assertEquals(2, received("initAgoraSDKSuccess").size());
    }

    @Test
    public void aQiangGeItemWithFewerThanSixFieldsIsSkipped() throws Exception {
        String url = startServer();
        // Set so the QiangGe request goes to this server; the only request served is
        // /cdn/songs/s1.xml, the CDN url plus the songs folder given to initDownLoadPath.
        AppConst.swfCdnUrl = url + "cdn/";
        String cache = cacheFolder(AppConst.swfCdnUrl);
        init();
        join("QiangGe");

        // Items are split by ';' and fields by ','. x1 has five fields and is skipped, while s1
        // has six and is fetched as s1.xml.
        sdk.startDownLoadSongResource("x1,a,b,token,c;s1,a,b,token,c,d", "0", "0", "1");
        await(() -> received("downLoadAllSongResourceComplete").size() == 2);

        assertEquals(Collections.singletonList("s1"), received("downloadOneSongLyricComplete"));
        assertEquals(Collections.singletonList("/cdn/songs/s1.xml"), served);
        // Only s1.xml lands in the cache folder; nothing is written for x1.
        assertEquals(Collections.singletonList("s1.xml"), Arrays.asList(new File(cache).list()));
    }

    @Test
    public void aFileAlreadyThereCountsAsDownloaded() throws Exception {
        String url = startServer();
        String cache = cacheFolder(url + "cdn/");
        // Files already at the exact cache paths are kept: the server gets no request, and the
        // lyric notice still names the kept file.
        new File(cache).mkdirs();
        Files.write(new File(cache + "k1.vtt").toPath(), "kept".getBytes(UTF_8));
        Files.write(new File(cache + "k1.pitch").toPath(), "kept".getBytes(UTF_8));
        init();
        join("Ktv");

        sdk.startDownLoadSongResource("k1,token," + url + "lyric/k1.vtt," + url + "midi/k1.pitch", "0", "0", "1");
        await(() -> received("downLoadAllSongResourceComplete").size() == 2);

        assertEquals(Collections.singletonList(cache + "k1.vtt"), received("ktvdownloadLyricComplete"));
        assertEquals("kept", read(cache + "k1.vtt"));
        assertTrue(served.isEmpty());
    }
}
