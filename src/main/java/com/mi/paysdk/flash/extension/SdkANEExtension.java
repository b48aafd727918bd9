/*
 * Creates the extension context and stores it in the static freContext field. The SDK functions
 * later use that field to dispatch their result events.
 */
package com.mi.paysdk.flash.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SdkANEExtension implements FREExtension {
    public static SdkANEContext freContext = null;

    @Override
    public FREContext createContext(String extId) {
        freContext = new SdkANEContext();
        return freContext;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

}
