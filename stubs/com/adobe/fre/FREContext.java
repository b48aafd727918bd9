/*
 * Stand-in for the Adobe AIR runtime's Java API (FREContext): not the runtime. The AIR host (an
 * example or a test acting as the runtime) hands the context its Activity with setActivity. The
 * status events that the native side dispatches, which the runtime would turn into ActionScript
 * StatusEvents, are logged and kept in order; the host reads them with getStatusEvents().
 */
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    private static final String TAG = "FREContext";

    /** One status event as ActionScript would receive it: StatusEvent.code and StatusEvent.level. */
    public static final class StatusEvent {
        public final String code;
        public final String level;

        public StatusEvent(String code, String level) {
            this.code = code;
            this.level = level;
        }

        @Override
        public String toString() {
            return code + " " + level;
        }
    }

    private Activity activity;
    private final List<StatusEvent> statusEvents = Collections.synchronizedList(new ArrayList<StatusEvent>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The Activity of the AIR application that hosts this context. */
    public Activity getActivity() {
        return activity;
    }

    /** Host side: the runtime gives the context the Activity it runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Queues a StatusEvent for ActionScript; here it is logged and kept. */
    public void dispatchStatusEventAsync(String code, String level) {
        if (code == null || level == null) {
            throw new IllegalArgumentException("code and level must not be null");
        }
        Log.i(TAG, "status event " + code + " " + level);
        statusEvents.add(new StatusEvent(code, level));
    }

    /** Host side: every status event dispatched so far, oldest first. */
    public List<StatusEvent> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<StatusEvent>(statusEvents);
        }
    }

    /** Host side: the level of the newest event with this code, or null when there is none. */
    public String lastStatusEvent(String code) {
        synchronized (statusEvents) {
            for (int i = statusEvents.size() - 1; i >= 0; i--) {
                if (statusEvents.get(i).code.equals(code)) {
                    return statusEvents.get(i).level;
                }
            }
        }
        return null;
    }
}
