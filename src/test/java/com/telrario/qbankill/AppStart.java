/*
 * Runs the app's first start end to end against a local update server that serves two zips built
 * from name=content pairs. MainActivity starts UploadActivity, and the looper idles until
 * MainActivity has a launcher, which marks the engine's start; each distinct launch screen text
 * seen on the way is recorded and printed. The server is stopped only after that, then the files
 * unzipped into the preload folder, the game URL and the update flag are printed.
 */
package com.telrario.qbankill;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.alnovio.hualu.mi.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import gameserver.UpdateServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the update server stand-in serves two resource zips, the app starts from its
 * launcher, the update runs to the engine's start. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File folder = Files.createTempDirectory("update-server").toFile();
        // Each array names a zip followed by its entries as path=content, so game.zip holds
        // index.js and the second zip holds resource/default.res.json.
        UpdateCheckTest.zipFolder(folder, new String[]{"game.zip", "index.js=// game scripts"},
                new String[]{"default.res.json.zip", "resource/default.res.json={}"});
        UpdateServer server = new UpdateServer(UpdateCheckTest.PORT, folder, 2).start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // UploadActivity is built from the intent MainActivity started, so it receives whatever
        // MainActivity put in that intent.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> messages = new ArrayList<>();
        StartedGame.idleUntil(() -> {
            TextView text = upload.findViewById(R.id.launchMessageText);
            // A message is recorded only the first time it appears, so repeated idles do not print
            // the same text again.
            if (text != null && !messages.contains(text.getText().toString())) {
                messages.add(text.getText().toString());
                System.out.println("launch screen: " + text.getText());
            }
            return main.getLauncher() != null;
        });
        server.stop();

        Path preload = new File(main.getLauncher().getPreloadPath()).toPath();
        try (Stream<Path> files = Files.walk(preload)) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("unzipped: " + preload.relativize(file)));
        }
        System.out.println("engine started: url " + main.getLauncher().getGameUrl() + ", preload folder " + preload
                + ", updateFlg " + main.getLauncher().getUpdateFlg());
    }
}
