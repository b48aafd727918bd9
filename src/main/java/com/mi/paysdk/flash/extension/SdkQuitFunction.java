/*
 * Shows the SDK's exit flow from the current activity and returns null at once. When the listener
 * gets code 10001, it kills the app's own process. Any other code leaves the app running, and no
 * event is sent to ActionScript.
 */
package com.mi.paysdk.flash.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

public class SdkQuitFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] objectAry) {
        MiCommplatform.getInstance().miAppExit(context.getActivity(),
                new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // 10001: the user confirmed leaving the game
                        if (code == 10001) {
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                        }
                    }
                });
        return null;
    }

}
