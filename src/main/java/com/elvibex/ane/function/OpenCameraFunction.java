package com.elvibex.ane.function;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elvibex.ane.activity.OpenCameraActivity;
import com.elvibex.ane.utils.AppConstants;

/**
 * Registers the shared result receiver once, then starts the activity that takes a picture. The
 * first argument is the location that the success event carries back.
 */
public class OpenCameraFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objectAry) {
		try {
			// The receiver is stored in a static field so repeated calls register it only once per
			// process.
			if (AppConstants.receiver == null) {
				AppConstants.registerReceiver(context);
			}
			// The activity reads the "location" extra in onCreate.
			String location = "";
			// A missing or null first argument leaves location as the empty string.
			if (objectAry != null && objectAry.length > 0 && objectAry[0] != null) {
				location = objectAry[0].getAsString();
			}
			Intent mIntent = new Intent();
			// The subclass picks the activity through activityClass(). The receiver and the
			// location extra are handled the same for every subclass.
			mIntent.setClass(context.getActivity(), activityClass());
			mIntent.putExtra("location", location);
			context.getActivity().startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** The activity that takes the picture. */
	protected Class<?> activityClass() {
		return OpenCameraActivity.class;
	}

}
