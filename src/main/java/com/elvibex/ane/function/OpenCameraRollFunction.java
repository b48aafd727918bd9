package com.elvibex.ane.function;

import com.elvibex.ane.activity.OpenCameraRollActivity;

/**
 * Like OpenCameraFunction, but the activity picks a picture from the gallery. The first argument is
 * the location that the success event carries back.
 */
public class OpenCameraRollFunction extends OpenCameraFunction {

	/**
	 * Only the started activity differs. Receiver registration and location handling come from
	 * OpenCameraFunction.
	 */
	@Override
	protected Class<?> activityClass() {
		return OpenCameraRollActivity.class;
	}

}
