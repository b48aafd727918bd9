/*
 * Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), a sign-in and billing service: not
 * the service. It signs no one in and takes no money. Each call answers its listener on the main
 * thread, as the SDK does after its own screens:
 *   miLogin   -> -102 (not logged in),
 *   miUniPay  -> -18003 (payment failed: unpaid),
 *   miAppExit -> 10002 (the player stayed, not 10001),
 * unless a test's own call (answerNextLogin, answerNextPay, answerNextExit) set the answer for the
 * next such call. An answer so set is used once. Nothing else (no setting, no property, no
 * default) gives a login or a payment.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";

    public static final int LOGIN_NOT_LOGGED_IN = -102;
    public static final int PAY_FAILED = -18003;
    public static final int EXIT_STAYED = 10002;

    private static MiCommplatform instance;

    private static Context initContext;
    private static MiAppInfo initAppInfo;

    private Activity mainActivity;
    private Integer nextLoginCode;
    private MiAccountInfo nextLoginAccount;
    private Integer nextPayCode;
    private Integer nextExitCode;
    private MiBuyInfo lastBuyInfo;

    private MiCommplatform() {
    }

    public static synchronized void Init(Context context, MiAppInfo appInfo) {
        Log.i(TAG, "Init appId=" + (appInfo == null ? null : appInfo.getAppId()));
        initContext = context;
        initAppInfo = appInfo;
        if (instance == null) {
            instance = new MiCommplatform();
        }
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MiCommplatform.Init was not called");
        }
        return instance;
    }

    /** The app info of the newest Init, or null before any. */
    public static MiAppInfo getInitAppInfo() {
        return initAppInfo;
    }

    /** The context of the newest Init, or null before any. */
    public static Context getInitContext() {
        return initContext;
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
    }

    public void onMainActivityDestory() {
        mainActivity = null;
    }

    /** The activity handed to onMainActivityCreate, null after onMainActivityDestory. */
    public Activity getMainActivity() {
        return mainActivity;
    }

    /** The order of the newest miUniPay, or null before any. */
    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    /** Test side: the next miLogin answers with this code and account. */
    public synchronized void answerNextLogin(int code, MiAccountInfo account) {
        nextLoginCode = code;
        nextLoginAccount = account;
    }

    /** Test side: the next miUniPay answers with this code. */
    public synchronized void answerNextPay(int code) {
        nextPayCode = code;
    }

    /** Test side: the next miAppExit answers with this code. */
    public synchronized void answerNextExit(int code) {
        nextExitCode = code;
    }

    /**
     * The activity is ignored and no screen opens, so answering the listener is the only effect;
     * the SDK shows its own screens over the activity first.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        final MiAccountInfo account;
        synchronized (this) {
            code = nextLoginCode != null ? nextLoginCode : LOGIN_NOT_LOGGED_IN;
            account = nextLoginCode != null ? nextLoginAccount : null;
            nextLoginCode = null;
            nextLoginAccount = null;
        }
        Log.i(TAG, "miLogin answers " + code);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code;
        synchronized (this) {
            lastBuyInfo = buyInfo;
            code = nextPayCode != null ? nextPayCode : PAY_FAILED;
            nextPayCode = null;
        }
        Log.i(TAG, "miUniPay order " + (buyInfo == null ? null : buyInfo.getCpOrderId()) + " answers " + code);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code;
        synchronized (this) {
            code = nextExitCode != null ? nextExitCode : EXIT_STAYED;
            nextExitCode = null;
        }
        Log.i(TAG, "miAppExit answers " + code);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onExit(code);
            }
        });
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
