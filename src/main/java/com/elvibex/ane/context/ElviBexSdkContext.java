/*
 * Maps four names that ActionScript can call to native function objects, so the runtime can find
 * the function for each name. Each key is a public constant, so every user of a name shares one
 * spelling. dispose is empty because the context keeps no state of its own.
 */
package com.elvibex.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elvibex.ane.function.OpenCameraFunction;
import com.elvibex.ane.function.OpenCameraRollFunction;
import com.elvibex.ane.function.OpenMicPermissionFunction;
import com.elvibex.ane.function.OpenReadPhoneStatePermissionFunction;

import java.util.HashMap;
import java.util.Map;

public class ElviBexSdkContext extends FREContext {

	public static final String KEY_FUNC_DO_OPEN_MIC_PERMISSION = "doOpenMicPermission";

	public static final String KEY_FUNC_DO_OPEN_CAMERA = "doOpenCamera";

	public static final String KEY_FUNC_DO_OPEN_CAMERA_ROLL = "doOpenCameraRoll";

	public static final String KEY_FUNC_DO_OPEN_READ_PHONE_STATE_PERMISSION = "doOpenReadPhoneStatePermission";

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function objects are built on each call, so no function instance is
		// shared between two maps.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put(KEY_FUNC_DO_OPEN_MIC_PERMISSION,
				new OpenMicPermissionFunction());
		map.put(KEY_FUNC_DO_OPEN_CAMERA, new OpenCameraFunction());
		map.put(KEY_FUNC_DO_OPEN_CAMERA_ROLL, new OpenCameraRollFunction());
		map.put(KEY_FUNC_DO_OPEN_READ_PHONE_STATE_PERMISSION,
				new OpenReadPhoneStatePermissionFunction());
		return map;
	}

}
