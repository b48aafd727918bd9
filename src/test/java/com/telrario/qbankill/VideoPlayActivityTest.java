/*
 * Robolectric tests that open the two video screens the way the game's scripts do and check the
 * player, its layout and its controls. start packs key/value pairs into JSON and passes them to
 * the launcher's callFromScripts. It then checks which screen the recorded intent targets and
 * builds that activity from the intent. A preview picture arrives as a local file path, as Base64
 * text or as a URL on a local HttpServer. Tests that use the server keep it in a field, and @After
 * stops it. Background work is awaited with idleUntil, which drains the main looper and polls a
 * condition.
 */
package com.telrario.qbankill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alnovio.hualu.mi.R;
import com.danikula.videocache.HttpProxyCacheServer;
import com.sun.net.httpserver.HttpServer;
import com.telrario.qbankill.payment.MiAppApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The two video screens, started as the game's scripts start them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Most tests never create a server, so this stays null for them.
        if (server != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void netVideoPlaysPausesEndsAndCloses() throws Exception {
        // A real 400x200 PNG in a fresh temp folder. The height asserted below, half the screen
        // width, matches this 2:1 ratio.
        File pic = new File(Files.createTempDirectory("preview").toFile(), "preview.png");
        Files.write(pic.toPath(), png(400, 200));
        // The preview arrives as a plain file path in videoReviewPicUrl.
        Activity activity = start("playNetVideo", "videoUrl", "http://127.0.0.1/v.mp4", "videoReviewPicUrl", pic.getPath());
        VideoView video = activity.findViewById(R.id.netVideoView);
        ShadowVideoView player = shadowOf(video);
        // With an empty preview the player never gets a path (see
        // emptyPreviewLeavesThePlayerUnset), so the path cannot be checked straight after setup.
        // The test polls instead.
        idleUntil(() -> player.getVideoPath() != null);
        assertEquals("http://127.0.0.1/v.mp4", player.getVideoPath());
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, video.getLayoutParams().width);
        assertEquals(screen.widthPixels / 2, video.getLayoutParams().height);
        assertTrue(video.isPlaying());

        // ShadowVideoView never prepares by itself, so the test sets the duration and fires the
        // prepared listener. 83000 ms is 1 min 23 s, which gives "01:23".
        player.setDuration(83000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("01:23", text(activity, R.id.totalTimeText));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingPic).getVisibility());

        View pauseBtn = activity.findViewById(R.id.pauseBtn);
        // Each tap toggles the pause button: the first tap shows it and the second hides it again.
        tap(video);
        assertEquals(View.VISIBLE, pauseBtn.getVisibility());
        tap(video);
        assertEquals(View.INVISIBLE, pauseBtn.getVisibility());

        pauseBtn.performClick();
        assertFalse(video.isPlaying());
        // The drawable's source resource shows the button switched to the start icon while
        // playback is paused.
        assertEquals(R.drawable.start, shadowOf(((ImageView) pauseBtn).getDrawable()).getCreatedFromResId());
        pauseBtn.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reviewPic).getVisibility());
        SeekBar bar = activity.findViewById(R.id.sBar);
        // The listener is called directly with fromUser true. The seek to 30000 shows that
        // progress counts milliseconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        assertEquals(30000, video.getCurrentPosition());

        video.stopPlayback(); // the player reaches the end
        // Firing the listener does not change the shadow's state, which is why stopPlayback comes
        // first.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reviewPic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        // At the end the elapsed label is reset to zero rather than left at the duration.
        assertEquals("00:00", text(activity, R.id.timeText));

        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pyqBase64PreviewFlag1PlaysTheUrlAndBackCloses() throws Exception {
        String url = "http://127.0.0.1/pyq.mp4";
        Activity activity = start("playPYQVideo", "pyqVideoUrl", url,
                "videoFristPic", Base64.getEncoder().encodeToString(png(300, 100)), "videoFlg", "1");
        VideoView video = activity.findViewById(R.id.netVideoView);
        // This screen hands its URL to the player as a URI, not a path, and unchanged, with no
        // caching proxy.
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, video.getLayoutParams().height);

        // On this screen playback waits for the play button, which then hides the preview and
        // shows the video.
        activity.findViewById(R.id.playBtn).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reviewPic).getVisibility());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pyqDownloadedPreviewFlag2PlaysThroughTheCachingProxy() throws Exception {
        // 300,000 bytes from a fixed seed, so every run serves the same movie.
        byte[] movie = new byte[300_000];
        new Random(5).nextBytes(movie);
        byte[] pic = png(300, 100);
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .png gets the picture, and every other path gets the movie.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? pic : movie;
            // Giving the exact length sends a Content-Length header. The proxy checks the bytes it
            // copied against that header before it keeps the file.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = base + "/pyq.mp4";
        Activity activity = start("playPYQVideo", "pyqVideoUrl", url, "videoFristPic", base + "/first.png", "videoFlg", "2");
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.netVideoView));
        idleUntil(() -> player.getVideoURIString() != null);
        String proxied = player.getVideoURIString();
        // The message argument prints the URI on failure. The URI must point at a loopback proxy,
        // not at the original URL or a file.
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:") && !proxied.equals(url));

        // The cache is filled only while something reads through the proxy. Without this read the
        // file: URL below never appears.
        try (InputStream in = new URL(proxied).openStream()) { // the player reads through the proxy
            assertArrayEquals(movie, in.readAllBytes());
        }
        HttpProxyCacheServer proxy = MiAppApplication.getProxy(activity);
        // The proxy finishes its cache file after sending the last byte, so the switch to a file:
        // URI is awaited rather than checked at once.
        idleUntil(() -> proxy.getProxyUrl(url).startsWith("file:"));
        assertArrayEquals(movie, Files.readAllBytes(new File(new URL(proxy.getProxyUrl(url)).getPath()).toPath()));
        // Closing the proxy's listening socket ends its accept loop.
        proxy.shutdown();
    }

    @Test
    public void timeLabelIsMinutesAndSecondsWithTheHourDropped() throws Exception {
        Activity activity = start("playPYQVideo", "pyqVideoUrl", "http://127.0.0.1/pyq.mp4",
                "videoFristPic", Base64.getEncoder().encodeToString(png(300, 100)), "videoFlg", "1");
        VideoView video = activity.findViewById(R.id.netVideoView);
        activity.findViewById(R.id.playBtn).performClick();
        video.seekTo(75000);
        shadowOf(video).setDuration(3723000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // 3723000 ms is 1 h 2 min 3 s. "02:03" rather than "62:03" shows the hour is dropped, not
        // folded into the minutes.
        assertEquals("02:03", text(activity, R.id.totalTimeText));
        activity.findViewById(R.id.pauseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the progress tick
        assertEquals("01:15", text(activity, R.id.timeText));
    }

    /**
     * This test covers both screens: an empty preview leaves the player without a path or URI. The
     * play button stays hidden and the loading picture stays up.
     */
    @Test
    public void emptyPreviewLeavesThePlayerUnset() throws Exception {
        Activity net = start("playNetVideo", "videoUrl", "http://127.0.0.1/v.mp4", "videoReviewPicUrl", "");
        Activity pyq = start("playPYQVideo", "pyqVideoUrl", "http://127.0.0.1/v.mp4", "videoFristPic", "", "videoFlg", "1");
        // One idle runs anything either screen posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : new Activity[]{net, pyq}) {
            VideoView video = activity.findViewById(R.id.netVideoView);
            assertNull(shadowOf(video).getVideoPath());
            assertNull(shadowOf(video).getVideoURIString());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPic).getVisibility());
        }
    }

    /**
     * Two failures are tested: text that is not Base64 with flag 1, and a URL answering 404 with
     * flag 2.
     */
    @Test
    public void unreadablePreviewLeavesThePlayerUnset() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/first.png";
        Activity decoded = start("playPYQVideo", "pyqVideoUrl", "http://127.0.0.1/v.mp4", "videoFristPic", "not base64!", "videoFlg", "1");
        Activity downloaded = start("playPYQVideo", "pyqVideoUrl", "http://127.0.0.1/v.mp4", "videoFristPic", missing, "videoFlg", "2");
        CountDownLatch downloadDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloadDone::countDown); // runs after the preview's download
        // The wait is capped at 10 seconds. The idle after it delivers whatever the finished
        // download posted back to the main thread.
        assertTrue(downloadDone.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : new Activity[]{decoded, downloaded}) {
            assertNull(shadowOf((VideoView) activity.findViewById(R.id.netVideoView)).getVideoURIString());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
            // Back still closes a screen whose preview failed.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
        }
    }

    /** The scripts call the screen's interface; the started screen is built from the intent. */
    private static Activity start(String name, String... fields) throws Exception {
        MainActivity main = StartedGame.start();
        JSONObject json = new JSONObject();
        // The fields alternate key and value. An odd count fails with an index error on fields[i +
        // 1].
        for (int i = 0; i < fields.length; i += 2) {
            json.put(fields[i], fields[i + 1]);
        }
        main.getLauncher().callFromScripts(name, json.toString());
        // Robolectric records the intent instead of launching the screen. If no screen was started
        // this is null and the next assert fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Any name other than playNetVideo is expected to open the PYQ screen.
        Class<? extends Activity> screen = name.equals("playNetVideo") ? NetVideoPlayActivity.class : PYQVideoPlayActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views exist and are
        // laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time. Past it the loop fails with "timed out"
        // instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives download and proxy threads time, because idling only runs
            // main-looper tasks.
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A single up event at (10, 10), with no down event before it, is all the screen needs to
        // toggle, as the asserts above show.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is left black; only its width and height matter to the screens.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
