/*
 * Stand-in for the game engine's Android launcher (the engine that runs the game's scripts at the
 * game url). It is not the engine: it renders nothing and runs no scripts. It keeps the start
 * (game url, preload folder, update flag), a root FrameLayout for native views, the native handlers
 * that the scripts may call, and every native-to-scripts call, which it logs as the scripts would
 * receive it. callFromScripts lets the start and the tests act as the scripts.
 */
package org.egret.launcher;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretLauncher {

    /** A native handler that the game's scripts call by name with one string. */
    public interface ExternalInterface {
        void callback(String message);
    }

    private final FrameLayout rootFrameLayout;
    private final Map<String, ExternalInterface> externalInterfaces = new HashMap<String, ExternalInterface>();
    private final List<String[]> scriptCalls = new ArrayList<String[]>();
    private String gameUrl;
    private String preloadPath;
    private String updateFlg;

    public EgretLauncher(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public void initialize(String gameUrl, String preloadPath, String updateFlg) {
        this.gameUrl = gameUrl;
        this.preloadPath = preloadPath;
        this.updateFlg = updateFlg;
        Log.i("EgretLauncher", "start " + gameUrl + " preload " + preloadPath + " updateFlg " + updateFlg);
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, ExternalInterface callback) {
        externalInterfaces.put(name, callback);
    }

    /** Native to scripts: the scripts' listener of that name receives the message. */
    public synchronized void callExternalInterface(String name, String message) {
        scriptCalls.add(new String[]{name, message});
        Log.i("EgretLauncher", "to scripts: " + name + " " + message);
    }

    /** Scripts to native: what the game's scripts do when they call a registered name. */
    public void callFromScripts(String name, String message) {
        ExternalInterface callback = externalInterfaces.get(name);
        if (callback == null) {
            throw new IllegalArgumentException("no external interface " + name);
        }
        callback.callback(message);
    }

    /** The messages that the scripts received under a name, oldest first. */
    public synchronized List<String> getScriptCalls(String name) {
        List<String> messages = new ArrayList<String>();
        for (String[] call : scriptCalls) {
            if (call[0].equals(name)) {
                messages.add(call[1]);
            }
        }
        return messages;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getPreloadPath() {
        return preloadPath;
    }

    public String getUpdateFlg() {
        return updateFlg;
    }
}
