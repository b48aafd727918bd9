/*
 * Exposes four SDK operations to ActionScript by name: init, login, pay and quit. getFunctions
 * builds the name-to-function map. The init, login and pay functions report their results through
 * status events rather than return values, and quit reports nothing.
 */
package com.mi.paysdk.flash.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class SdkANEContext extends FREContext {

    static final public String KEY_FUNC_DO_SDK_INIT = "doSdkInit";
    static final public String KEY_FUNC_DO_SDK_LOGIN = "doSdkLogin";
    static final public String KEY_FUNC_DO_SDK_PAY = "doSdkPay";
    static final public String KEY_FUNC_DO_SDK_QUIT = "doSdkQuit";

    public SdkANEContext() {
    }

    @Override
    public void dispose() {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(KEY_FUNC_DO_SDK_INIT, new SdkInitFunction());
        functionMap.put(KEY_FUNC_DO_SDK_LOGIN, new SdkLoginFunction());
        functionMap.put(KEY_FUNC_DO_SDK_PAY, new SdkPayFunction());
        functionMap.put(KEY_FUNC_DO_SDK_QUIT, new SdkQuitFunction());

        return functionMap;
    }
}
