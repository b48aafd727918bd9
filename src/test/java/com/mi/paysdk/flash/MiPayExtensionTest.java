/*
 * Drives the Mi pay extension's functions through the same FREContext function map the AIR runtime
 * uses, then checks the status events each call leaves and the platform state it sets. setUp gives
 * every test a fresh activity and context. call wraps string arguments as FREObjects, invokes the
 * named function and drains the main looper so posted callbacks have delivered their events before
 * any assertion runs. event finds the last event with a code and parses its level as JSON. Login
 * and pay outcomes are preset on the platform instance before the call that consumes them.
 */
package com.mi.paysdk.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.mi.paysdk.flash.application.SDKAneMiAppApplication;
import com.mi.paysdk.flash.extension.SdkANEExtension;
import com.telrario.qbankill.payment.MiAppApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mi pay extension's functions, called by name as the AIR runtime calls them. */
@RunWith(RobolectricTestRunner.class)
public class MiPayExtensionTest {

    /**
     * Both are rebuilt per test in setUp; the context is bound to this activity, so functions that
     * need an Activity, such as setting orientation or the main activity, act on it.
     */
    private Activity activity;
    private FREContext context;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new SdkANEExtension().createContext("");
        context.setActivity(activity);
    }

    private void call(String name, String... values) {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = FREObject.newObject(values[i]);
        }
        context.getFunctions().get(name).call(context, args);
        // Idling the main looper runs the callbacks the function posted; without it the status
        // events asserted next might not have been sent yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject event(String code) throws Exception {
        // lastStatusEvent gives null when no event with this code was sent, and the assertion then
        // fails with a message listing every event received.
        String level = context.lastStatusEvent(code);
        assertNotNull("no " + code + " event in " + context.getStatusEvents(), level);
        return new JSONObject(level);
    }

    @Test
    public void applicationInitialisesThePlatformAtStart() {
        // The application object exists before any test runs, so the platform must already hold it
        // and its app info before doSdkInit is ever called.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MiAppApplication);
        assertSame(app, MiCommplatform.getInitContext());
        assertSame(SDKAneMiAppApplication.appInfo, MiCommplatform.getInitAppInfo());
        assertEquals("YOUR_MI_APP_ID", MiCommplatform.getInitAppInfo().getAppId());
    }

    @Test
    public void initSendsNotchThenInitComplete() throws Exception {
        call("doSdkInit", "2882303761517000000", "5000000000000");

        // Order matters: the notch event is at index 0 and initComplete at index 1.
        assertEquals("init_hasnotch_event", context.getStatusEvents().get(0).code);
        assertTrue(new JSONObject(context.getStatusEvents().get(0).level).has("notchInScreenH"));
        assertEquals("initComplete", context.getStatusEvents().get(1).code);
        assertEquals("1", event("initComplete").getString("resultCode"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The IDs passed to doSdkInit replace the app info's values, and the activity set on the
        // context becomes the platform's main activity.
        assertEquals("2882303761517000000", MiCommplatform.getInitAppInfo().getAppId());
        assertEquals("5000000000000", MiCommplatform.getInitAppInfo().getAppKey());
        assertSame(activity, MiCommplatform.getInstance().getMainActivity());
    }

    @Test
    public void initHandsThePlatformTheRunningApplication() {
        call("doSdkInit", "2882303761517000000", "5000000000000");

        assertSame(RuntimeEnvironment.getApplication(), MiCommplatform.getInitContext());
    }

    @Test
    public void loginRefused() throws Exception {
        call("doSdkLogin");

        // With no answer preset, login reports resultCode "2" with empty uid and session fields
        // present rather than missing.
        JSONObject login = event("loginComplete");
        assertEquals("2", login.getString("resultCode"));
        assertEquals("", login.getString("miUid"));
        assertEquals("", login.getString("sessionId"));
    }

    @Test
    public void loginSetToSucceedByTheTest() throws Exception {
        // answerNextLogin presets only the next login's result: code 0 maps to resultCode "1", and
        // the account's uid is reported as its decimal string.
        MiCommplatform.getInstance().answerNextLogin(0, new MiAccountInfo(8675309L, "session-abc"));
        call("doSdkLogin");

        JSONObject login = event("loginComplete");
        assertEquals("1", login.getString("resultCode"));
        assertEquals("8675309", login.getString("miUid"));
        assertEquals("session-abc", login.getString("sessionId"));
    }

    @Test
    public void payUnpaid() throws Exception {
        // With no preset answer the pay reports resultCode "3"; the order still takes amount 6
        // from the third argument, the first argument as cp user info, and a non-null order id.
        call("doSdkPay", "10001", "Player", "6");

        assertEquals("3", event("payComplete").getString("resultCode"));
        MiBuyInfo order = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals(6, order.getAmount());
        assertEquals("10001", order.getCpUserInfo());
        assertNotNull(order.getCpOrderId());
    }

    @Test
    public void payCancelledAndPending() throws Exception {
        // Each preset answer covers one pay: -18004 maps to resultCode "2" and -18006 to "4".
        // event reads the last payComplete, so the second assertion sees the second pay's result.
        MiCommplatform.getInstance().answerNextPay(-18004);
        call("doSdkPay", "10001", "Player", "6");
        assertEquals("2", event("payComplete").getString("resultCode"));

        MiCommplatform.getInstance().answerNextPay(-18006);
        call("doSdkPay", "10001", "Player", "6");
        assertEquals("4", event("payComplete").getString("resultCode"));
    }

    @Test
    public void payWithAnAmountNotAWholeNumberStillAnswers() throws Exception {
        // An amount that is not a whole number must not throw; the call still ends in a
        // payComplete with resultCode "3".
        call("doSdkPay", "10001", "Player", "9.9");

        assertEquals("3", event("payComplete").getString("resultCode"));
    }

    @Test
    public void quitNotConfirmedKeepsTheAppRunning() throws Exception {
        // Quitting without confirmation sends no status event and leaves the activity running.
        call("doSdkQuit");

        assertTrue(context.getStatusEvents().isEmpty());
        assertFalse(activity.isFinishing());
        // Still answering after the exit dialog closed.
        call("doSdkLogin");
        assertEquals("2", event("loginComplete").getString("resultCode"));
    }
}
