/*
 * Starts a unified SDK payment from three ActionScript arguments: role id, role name and an
 * integer amount. Each order is tagged with a fresh random UUID. The call returns null at once.
 * The SDK later calls the listener, which maps its code to a resultCode string and sends it as a
 * payComplete event on the static extension context.
 */
package com.mi.paysdk.flash.extension;

import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] objectAry) {
        String roleId = "";
        String roleName = "";
        // If reading or parsing the arguments fails, the fields read so far keep their values and
        // the rest keep these defaults; amount then stays 0, as for a non-integer such as "9.9".
        String amountStr = "0";
        int amount = 0;
        try {
            roleId = objectAry[0].getAsString();
            roleName = objectAry[1].getAsString();
            amountStr = objectAry[2].getAsString();
            amount = Integer.parseInt(amountStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MiBuyInfo cpInfo = new MiBuyInfo();
        // A new UUID is made on each call, so a retried purchase counts as a separate order with
        // its own id.
        cpInfo.setCpOrderId(UUID.randomUUID().toString());
        cpInfo.setCpUserInfo(roleId);
        cpInfo.setAmount(amount);
        Bundle mBundle = new Bundle();
        mBundle.putString("roleName", roleName);
        mBundle.putString("roleId", roleId);
        MiCommplatform.getInstance().miUniPay(context.getActivity(), cpInfo,
                new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                        String resultCode = "";
                        // Any unlisted code falls into "3", the same result as the explicit
                        // failure code, so ActionScript sees every unknown outcome as a failure.
                        // For example, code 0 sends {"resultCode":"1"}.
                        switch (code) {
                            case 0:// 支付成功
                                resultCode = "1";
                                break;
                            case -18004: // 取消支付
                                resultCode = "2";
                                break;
                            case -18003:// 支付失败
                                resultCode = "3";
                                break;
                            case -18006:// 支付处理中
                                resultCode = "4";
                                break;
                            default:
                                resultCode = "3";
                                break;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("resultCode", resultCode);
                        } catch (JSONException e) {
                        }
                        // This is dispatched through the static freContext rather than the context
                        // argument, so it depends on createContext having run first.
                        SdkANEExtension.freContext
                                .dispatchStatusEventAsync("payComplete",
                                        jsonObject.toString());
                    }
                });
        return null;
    }

}
