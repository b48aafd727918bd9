package com.telrario.qbankill;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/** Starts the app from its launcher up to the engine's start, as the end of the update check does. */
public final class StartedGame {

    /**
     * Only static helpers; never instantiated.
     */
    private StartedGame() {
    }

    public static MainActivity start() {
        // An activity left registered by an earlier start would also receive the bus's events, so
        // it is unregistered before a new one is built.
        if (AppConst.MAIN_ACTIVITY != null && EventBus.getDefault().isRegistered(AppConst.MAIN_ACTIVITY)) {
            EventBus.getDefault().unregister(AppConst.MAIN_ACTIVITY);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).create().get();
        upload.startGameAcitivity("1");
        // Runs what startGameAcitivity posted to the main looper before the caller looks at the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper, as the app's main thread would, until the condition holds (20 s at most). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Idling runs only main-thread work, so the sleep gives background threads time to
            // post their results.
            Thread.sleep(20);
        }
        return holds;
    }
}
