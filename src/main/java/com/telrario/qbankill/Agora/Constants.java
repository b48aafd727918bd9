/*
 * Holds the fixed beauty-filter settings that AgoraSDK.setBeautyEffect passes to the engine, built
 * once when the class loads.
 */
package com.telrario.qbankill.Agora;

import io.agora.rtc.video.BeautyOptions;

public class Constants {

    private static final float BEAUTY_EFFECT_DEFAULT_LIGHTNESS  = 0.7F;
    private static final float BEAUTY_EFFECT_DEFAULT_SMOOTHNESS = 0.5F;
    private static final float BEAUTY_EFFECT_DEFAULT_REDNESS    = 0.1F;
    private static final int   BEAUTY_EFFECT_DEFAULT_CONTRAST   = 1;
    /**
     * Arguments follow the constructor's order of contrast, lightness, smoothness, redness, not
     * the order of the fields above.
     */
    public static final BeautyOptions DEFAULT_BEAUTY_OPTIONS = new BeautyOptions(
            BEAUTY_EFFECT_DEFAULT_CONTRAST,
            BEAUTY_EFFECT_DEFAULT_LIGHTNESS,
            BEAUTY_EFFECT_DEFAULT_SMOOTHNESS,
            BEAUTY_EFFECT_DEFAULT_REDNESS
    );
}
