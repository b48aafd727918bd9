/*
 * An Application subclass that lazily creates one HttpProxyCacheServer per application.
 */
package com.telrario.qbankill.payment;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.mi.paysdk.flash.application.SDKAneMiAppApplication;

/**
 * 应用的 Application：启动时初始化支付平台，并持有唯一的视频缓存代理
 */
public class MiAppApplication extends SDKAneMiAppApplication {

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        // Throws ClassCastException unless the application object is a MiAppApplication; the proxy
        // is created on the first call and reused after that.
        MiAppApplication app = (MiAppApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
