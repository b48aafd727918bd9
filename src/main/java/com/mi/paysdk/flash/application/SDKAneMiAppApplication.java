/*
 * Initializes the MiCommplatform SDK once at process start with a fixed app id and key, and keeps
 * the MiAppInfo in a static field. onDestroy tells the SDK that the main activity is going away,
 * but only after an extension context has been created.
 */
package com.mi.paysdk.flash.application;

import android.app.Application;

import com.mi.paysdk.flash.extension.SdkANEExtension;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class SDKAneMiAppApplication extends Application {

    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");

        MiCommplatform.Init(this, appInfo);
    }

    protected void onDestroy() {
        if (SdkANEExtension.freContext != null) {
            MiCommplatform.getInstance().onMainActivityDestory();
        }
    }

}
