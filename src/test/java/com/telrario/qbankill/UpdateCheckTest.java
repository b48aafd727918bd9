/*
 * Runs the app's launch update check end to end. MainActivity starts UploadActivity, which asks an
 * update server on a fixed port for resource group versions, fetches and unpacks newer zips into
 * the game folder, and then gives MainActivity a launcher. When the check fails, it starts
 * VersionTipsActivity with an error flag instead. Tests serve zips built by zipFolder through
 * UpdateServer, or use an HttpServer that answers 500, and poll with idleUntil. The last test
 * calls the version comparison and the gameInfo.json update directly.
 */
package com.telrario.qbankill;

import static com.telrario.qbankill.StartedGame.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alnovio.hualu.mi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import gameserver.UpdateServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** The port that SERVER_URL in assets/game/gameConfig.json names. */
    static final int PORT = 18080;

    /**
     * New for each test; its folders hold the served zips and, in the last test, a gameInfo.json.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stopped in tearDown so the fixed port is free for the next test.
     */
    private UpdateServer server;
    /**
     * Kept so tearDown can destroy the main activity.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * The UploadActivity that MainActivity started; tests read its started intents, permission
     * requests and views.
     */
    private UploadActivity upload;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (mainController != null) {
            mainController.destroy();
        }
    }

    /** A folder of resource zips, each entry given as name=content. */
    static File zipFolder(File folder, String[]... zips) throws Exception {
        // Each array is a zip name followed by entries such as "main.js=game code". The split uses
        // limit 2 so the content may itself hold '='. Entry names are written as given, including
        // ones like "../../escape.txt".
        for (String[] zip : zips) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, zip[0])))) {
                for (int i = 1; i < zip.length; i++) {
                    String[] entry = zip[i].split("=", 2);
                    out.putNextEntry(new ZipEntry(entry[0]));
                    out.write(entry[1].getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
        }
        return folder;
    }

    private void serve(File folder) throws Exception {
        server = new UpdateServer(PORT, folder, 2).start();
    }

    private MainActivity launchApp() {
        // setup() runs MainActivity through to resumed. UploadActivity is built from the intent
        // MainActivity started, so it sees whatever extras that intent carries.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(mainController.get()).getNextStartedActivity();
        upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
        return mainController.get();
    }

    private static File gameDir(Context context) {
        // The game host's url turned into a folder path under the app's QbanKillGame folder, where
        // the game is unpacked.
        return new File(UploadActivity.getFilePath(context, "QbanKillGame"), "http/www.game-host.example/qbanKillGameH5Native");
    }

    @Test
    public void newerGroupsAreFetchedUnzippedAndTheGameStarts() throws Exception {
        // The second zip holds an entry that points outside the target folder; the test checks
        // that it is not written there.
        serve(zipFolder(tmp.newFolder(), new String[]{"game.zip", "main.js=game code"},
                new String[]{"default.res.json.zip", "assets/a.txt=res", "../../escape.txt=outside"}));
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front so no permission request stops the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launchApp();

        assertTrue(idleUntil(() -> main.getLauncher() != null));
        assertEquals("1", main.getLauncher().getUpdateFlg());
        assertEquals("http://www.game-host.example/qbanKillGameH5Native/index.html", main.getLauncher().getGameUrl());
        File dir = gameDir(app);
        assertEquals(UploadActivity.getFilePath(app, "QbanKillGame") + "/", main.getLauncher().getPreloadPath());
        assertEquals("game code", new String(Files.readAllBytes(new File(dir, "main.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "assets/a.txt").isFile());
        // The ../../ entry is not written outside the game folder, and the downloaded zip itself
        // is gone after unpacking.
        assertFalse(new File(dir, "../../escape.txt").exists());
        assertFalse(new File(dir, "game.zip").exists());
        JSONObject gameInfo = new JSONObject(new String(Files.readAllBytes(new File(dir, "gameInfo.json").toPath())));
        // gameInfo.json records version 2 for each fetched group, while task.res.json keeps 1
        // though no zip for it was served.
        assertEquals(2, gameInfo.getInt("game"));
        assertEquals(2, gameInfo.getInt("default.res.json"));
        assertEquals(1, gameInfo.getInt("task.res.json"));
        assertTrue(upload.isFinishing());
        assertEquals("http://127.0.0.1:" + PORT, AppConst.swfCdnUrl);
    }

    @Test
    public void aBrokenZipShowsTheMessage() throws Exception {
        // A seeded Random gives the same content on every run, and halving the file afterwards
        // cuts into the zip so it cannot be unpacked.
        StringBuilder code = new StringBuilder();
        for (Random random = new Random(1); code.length() < 20000; ) {
            code.append(random.nextLong());
        }
        File folder = zipFolder(tmp.newFolder(), new String[]{"game.zip", "main.js=" + code});
        try (RandomAccessFile zip = new RandomAccessFile(new File(folder, "game.zip"), "rw")) {
            zip.setLength(zip.length() / 2);
        }
        serve(folder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launchApp();
        // peek leaves the intent queued so the next line can take it.
        assertTrue(idleUntil(() -> shadowOf(upload).peekNextStartedActivity() != null));
        assertEquals("GetZipError", shadowOf(upload).getNextStartedActivity().getStringExtra("errorFlg"));
        assertNull(main.getLauncher());
    }

    @Test
    public void nothingNewerStartsTheGameAtOnce() throws Exception {
        serve(zipFolder(tmp.newFolder(), new String[]{"game.zip", "main.js=game code"}));
        Application app = RuntimeEnvironment.getApplication();
        // Stores old_install_Code and a gameInfo.json that already lists game at 2, the version
        // the first test receives from this server, so nothing is fetched and main.js is never
        // written.
        app.getSharedPreferences("gameVersion", Context.MODE_PRIVATE).edit().putInt("old_install_Code", 1).commit();
        File dir = gameDir(app);
        dir.mkdirs();
        Files.write(new File(dir, "gameInfo.json").toPath(), "{\"game\":2}".getBytes(StandardCharsets.UTF_8));
        MainActivity main = launchApp();

        assertTrue(idleUntil(() -> main.getLauncher() != null));
        assertEquals("1", main.getLauncher().getUpdateFlg());
        assertFalse(new File(dir, "main.js").exists());
    }

    @Test
    public void unreachableServerShowsTheMessageAndItsButtonRetries() throws Exception {
        // No server listens on PORT yet, so the version request fails.
        MainActivity main = launchApp();
        List<Intent> started = new ArrayList<>();
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(upload).getNextStartedActivity();
            // The intent is kept while polling, since getNextStartedActivity takes it off the
            // queue.
            return next != null && started.add(next);
        }));
        assertEquals(VersionTipsActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("GetJSInfoError", started.get(0).getStringExtra("errorFlg"));
        // Building the tips activity shows the alert dialog; its positive button runs the check
        // again.
        Robolectric.buildActivity(VersionTipsActivity.class, started.get(0)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请检查您的网络连接", shadowOf(dialog).getMessage().toString());

        // An empty folder is served before the retry, so the check succeeds with nothing to fetch
        // and the flag is "0".
        serve(tmp.newFolder());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> main.getLauncher() != null));
        assertEquals("0", main.getLauncher().getUpdateFlg());
    }

    @Test
    public void aServerErrorAnswerShowsTheMessage() throws Exception {
        // Binds the same fixed port, so no UpdateServer may be running. It reads the request body,
        // then answers 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            launchApp();
            assertTrue(idleUntil(() -> shadowOf(upload).peekNextStartedActivity() != null));
            assertEquals("GetJSInfoError", shadowOf(upload).getNextStartedActivity().getStringExtra("errorFlg"));
            assertEquals("服务器响应错误", AppConst.warnStr);
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void refusedStoragePermissionIsShownOnTheLaunchScreen() throws Exception {
        // No permission is granted here, so UploadActivity asks for it and the test answers with a
        // denial.
        serve(zipFolder(tmp.newFolder(), new String[]{"game.zip", "main.js=game code"}));
        launchApp();
        assertTrue(idleUntil(() -> shadowOf(upload).getLastRequestedPermission() != null));
        upload.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = upload.findViewById(R.id.launchMessageText);
        assertTrue(idleUntil(() -> message.getText().toString().startsWith("存储或手机权限错误")));
        // old_install_Code is stored in the gameVersion preferences even after the denial.
        assertTrue(upload.getSharedPreferences("gameVersion", Context.MODE_PRIVATE).contains("old_install_Code"));
    }

    @Test
    public void webVersionsAreComparedWithLocalOnesAndRecorded() throws Exception {
        // Created with new, outside any lifecycle, since these two methods are called directly.
        UploadActivity activity = new UploadActivity();
        JSONObject local = new JSONObject("{\"newer\":1,\"equal\":2}");
        List<ResourceGroupInfo> web = Arrays.asList(new ResourceGroupInfo(null, "newer", 2, null),
                new ResourceGroupInfo(null, "equal", 2, null), new ResourceGroupInfo(null, "missing", 1, null));
        // Groups whose web version is above the local one, or that are missing locally, come back
        // in web order; equal ones are dropped.
        List<ResourceGroupInfo> updates = activity.checkWebWithLocalInfo(local, web);
        assertEquals(2, updates.size());
        assertEquals("newer", updates.get(0).getGroupName());
        assertEquals("missing", updates.get(1).getGroupName());

        File gameInfo = tmp.newFile("gameInfo.json");
        Files.write(gameInfo.toPath(), local.toString().getBytes(StandardCharsets.UTF_8));
        // newer rises to 2, equal stays at 2 though 1 was passed, and missing is added; a lower
        // version never replaces a higher one, and the keys keep their order.
        activity.updatePreloadPlistInfo(gameInfo.getPath(), "newer", 2);
        activity.updatePreloadPlistInfo(gameInfo.getPath(), "equal", 1);
        activity.updatePreloadPlistInfo(gameInfo.getPath(), "missing", 1);
        assertEquals("{\"newer\":2,\"equal\":2,\"missing\":1}", new String(Files.readAllBytes(gameInfo.toPath())));
    }
}
