package com.elvibex.ane.function;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elvibex.ane.activity.OpenMicPermissionActivity;
import com.elvibex.ane.utils.AppConstants;

/**
 * Registers the shared result receiver once, then starts the activity that asks for the microphone
 * permission.
 */
public class OpenMicPermissionFunction implements FREFunction {

	/**
	 * Takes no arguments. The answer comes back later as allow_mic_permission_event or
	 * refuse_mic_permission_event through the receiver, not as the return value.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] objectAry) {
		try {
			// The receiver is stored in a static field so repeated calls register it only once per
			// process.
			if (AppConstants.receiver == null) {
				AppConstants.registerReceiver(context);
			}
			Intent mIntent = new Intent();
			mIntent.setClass(context.getActivity(),
					OpenMicPermissionActivity.class);
			// Any exception, including a failed registration, is only printed, and the call always
			// returns null to ActionScript.
			context.getActivity().startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
