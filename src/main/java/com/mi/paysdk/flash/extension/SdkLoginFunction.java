/*
 * Starts the SDK login flow from the current activity and returns null at once. The result arrives
 * later in the listener. The listener maps the SDK code to a resultCode string and sends
 * resultCode, miUid and sessionId as a loginComplete event through the static extension context.
 */
package com.mi.paysdk.flash.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        MiCommplatform.getInstance().miLogin(context.getActivity(),
                new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                        String miUid = "";
                        String resultCode = "";
                        String sessionId = "";
                        // Only code 0 fills miUid and sessionId; every other code leaves both as
                        // empty strings. Code -102 and any unlisted code both give "2", so
                        // ActionScript cannot tell them apart. For example, code 0 with uid 42
                        // gives {"resultCode":"1","miUid":"42",...}.
                        switch (code) {

                            case 0:
                                resultCode = "1";
                                // String.valueOf turns the numeric uid into text, so the JSON
                                // carries it as a string.
                                miUid = String.valueOf(accountInfo.getUid());
                                sessionId = accountInfo.getSessionId();
                                break;
                            case -102:
                                resultCode = "2";
                                break;
                            case -12:
                                resultCode = "3";
                                break;
                            case -18006:
                                resultCode = "4";
                                break;
                            default:
                                resultCode = "2";
                                break;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode", resultCode);
                            jsonObject.put("miUid", miUid);
                            jsonObject.put("sessionId", sessionId);
                        } catch (JSONException e) {
                        }
                        SdkANEExtension.freContext.dispatchStatusEventAsync(
                                "loginComplete", jsonObject.toString());
                    }
                });
        return null;
    }

}
