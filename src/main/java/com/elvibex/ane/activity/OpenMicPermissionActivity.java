/*
 * Asks for the microphone permission and reports the outcome by broadcasting
 * allow_mic_permission_event or refuse_mic_permission_event, with empty data, on
 * com.elvibex.ane.receiver.receiver. ElviBexReceiver turns that broadcast into a status event.
 * onCreate broadcasts at once when the permission is already held or the system is older than API
 * 23. Otherwise it requests the permission and onRequestPermissionsResult answers.
 */
package com.elvibex.ane.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 打开麦克风权限Activity
 * 
 */
public class OpenMicPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/** 获取权限请求码 */
	private static final int REQUEST_RECORD_AUDIO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// Request code 0 must match REQUEST_RECORD_AUDIO in the callback's check, and
					// the activity stays open until that answer arrives.
					ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
			} else { //已经拥有麦克风权限
				Intent freIntent = new Intent("com.elvibex.ane.receiver.receiver");
				freIntent.putExtra("eventName", "allow_mic_permission_event");
				freIntent.putExtra("data", "");
				sendBroadcast(freIntent);
				finish();
			}
		} else { //6.0以前，安装时就已授予该权限
			Intent freIntent = new Intent("com.elvibex.ane.receiver.receiver");
			freIntent.putExtra("eventName", "allow_mic_permission_event");
			freIntent.putExtra("data", "");
			sendBroadcast(freIntent);
			finish();
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_RECORD_AUDIO) {
			// An empty grantResults, as from a cancelled request, counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent freIntent = new Intent("com.elvibex.ane.receiver.receiver");
				freIntent.putExtra("eventName", "allow_mic_permission_event");
				freIntent.putExtra("data", "");
				sendBroadcast(freIntent);
			} else {
				Intent freIntent = new Intent("com.elvibex.ane.receiver.receiver");
				freIntent.putExtra("eventName", "refuse_mic_permission_event");
				freIntent.putExtra("data", "");
				sendBroadcast(freIntent);
			}
		}
		// Runs for every request code, so even an unexpected callback closes the activity without
		// broadcasting anything.
		finish();
	}

}
