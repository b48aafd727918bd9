/*
 * Handles the init call from ActionScript. It first reports the screen's top corner radius, then
 * initializes the MiCommplatform SDK with the id and key from the first two arguments, locks the
 * activity to portrait and registers the main activity with the SDK. The outcome goes out as an
 * initComplete event. Its resultCode becomes "1" once the orientation is set, and stays "0" if
 * anything before that throws. The call itself returns null.
 */
package com.mi.paysdk.flash.extension;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitFunction extends Application implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] objectAry) {
        String resultCode = "0";
        try {
            JSONObject jsObject = new JSONObject();
            Resources resources = context.getActivity().getResources();
            int notchInScreenH = 0;
            // getIdentifier returns 0 when the platform defines no such dimension, and
            // notchInScreenH then stays 0. For example, a 24px radius is sent as
            // {"notchInScreenH":24}.
            int resourceId = resources.getIdentifier("rounded_corner_radius_top", "dimen", "android");
            if (resourceId > 0) {
                notchInScreenH = context.getActivity().getResources().getDimensionPixelSize(resourceId);
            }
            try {
                jsObject.put("notchInScreenH", notchInScreenH);
            } catch (Exception e1) {
            }
            // This event goes through the static freContext set by createContext, not through the
            // context that was passed in.
            SdkANEExtension.freContext.dispatchStatusEventAsync("init_hasnotch_event", jsObject.toString());
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(objectAry[0].getAsString());
            appInfo.setAppKey(objectAry[1].getAsString());
            appInfo.setAppType(MiAppType.online);
            // The SDK gets the running Application as its context.
            MiCommplatform.Init(context.getActivity().getApplication(), appInfo);
            context.getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resultCode = "1";
            MiCommplatform.getInstance().onMainActivityCreate(
                    SdkANEExtension.freContext.getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", resultCode);
        } catch (JSONException e) {
        }
        context.dispatchStatusEventAsync("initComplete",
                jsonObject.toString());

        return null;
    }

}
