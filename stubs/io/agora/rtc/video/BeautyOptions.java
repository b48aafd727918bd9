/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc.video), a plain one: the beauty preset that
 * setBeautyEffectOptions takes. Nothing reads it back.
 */
package io.agora.rtc.video;

public class BeautyOptions {

    /**
     * The arguments are dropped here, while the SDK class keeps them in public fields.
     */
    public BeautyOptions(int lighteningContrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
    }
}
