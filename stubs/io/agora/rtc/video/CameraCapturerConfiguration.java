/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc.video), a plain one: the camera capture settings, with
 * the enum values that the project passes.
 */
package io.agora.rtc.video;

public class CameraCapturerConfiguration {

    public enum CAPTURER_OUTPUT_PREFERENCE {
        CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE
    }

    public enum CAMERA_DIRECTION {
        CAMERA_FRONT
    }

    /**
     * Both arguments are dropped here, while the SDK keeps them in public fields.
     */
    public CameraCapturerConfiguration(CAPTURER_OUTPUT_PREFERENCE preference, CAMERA_DIRECTION cameraDirection) {
    }
}
