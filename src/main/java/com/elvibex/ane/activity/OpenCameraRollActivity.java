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
import android.provider.MediaStore;
import android.util.Log;

import com.elvibex.ane.utils.AppConstants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开相册Activity
 * 
 */
public class OpenCameraRollActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/** 打开相册的请求码 */
	private static final int CHOOSE_A_PICTURE = 11;
	/** 获取权限请求码 */
	private static final int REQUEST_CODE = 11;

	/**
	 * Stores the caller's location, then opens the gallery at once or only after both storage
	 * permissions come back granted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller's "location" extra is stored globally and echoed back in the success JSON.
		Bundle extras = this.getIntent().getExtras();
		AppConstants.IMG_LOCATION = extras == null ? "" : extras.getString("location", "");

		if (Build.VERSION.SDK_INT >= 23) {
			// The gallery opens only when both storage permissions are already granted. Otherwise
			// both are requested together.
			if (!(ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				/* 请求权限 */
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE },
						REQUEST_CODE);
			} else {
				startCameraRoll();
			}
		} else {
			startCameraRoll();
		}
	}

	/**
	 * Both request codes are 11, but permission answers and gallery results arrive through
	 * different callbacks, so they do not collide.
	 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean write_externalstorage_allow_flg = false;
		boolean read_externalstorage_allow_flg = false;
		// Indexes 0 and 1 follow the request order in onCreate: write storage, read storage.
		if (requestCode == REQUEST_CODE && grantResults.length >= 2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				write_externalstorage_allow_flg = true;
			}
			if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				read_externalstorage_allow_flg = true;
			}
		}
		// Any denial, or an empty result from a cancelled request, sends refuse_camera_roll_event
		// and closes the activity.
		if (write_externalstorage_allow_flg && read_externalstorage_allow_flg) {
			startCameraRoll();
		} else {
			Intent refuseIntent = new Intent("com.elvibex.ane.receiver.receiver");
			refuseIntent.putExtra("eventName", "refuse_camera_roll_event");
			refuseIntent.putExtra("data", "");
			sendBroadcast(refuseIntent);
			finish();
		}
	}

	/**
	 * 打开相册
	 */
	private void startCameraRoll() {
		// ACTION_PICK on the external images collection lets the user choose one existing picture,
		// whose uri comes back in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_A_PICTURE);
		Log.i("startCameraRoll", "CHOOSE_A_PICTURE");
	}

	/**
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_A_PICTURE) {
			Log.i("startCameraRoll", "CHOOSE_A_PICTURE-resultCode:" + resultCode);
			// 如果选择图片成功
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// The picked picture is copied into the cache dir, as OpenCameraActivity does with
				// the camera's picture, so callers get a plain file path. imgPath is null if the
				// copy failed.
				String imgPath = OpenCameraActivity.getImgPathFromUri(data.getData());
				// new File(null) would throw, so a failed copy reports a length of 0 instead.
				long imgLength = imgPath == null ? 0 : new File(imgPath).length();

				JSONObject json = new JSONObject();
				try {
					// When imgPath is null, JSONObject.put drops the key, so the event has no
					// imgPath field. getExifOrientation then returns 0.
					json.put("location", AppConstants.IMG_LOCATION);
					json.put("imgPath", imgPath);
					// The length is sent as a string, as in camera_success_event.
					json.put("imgLength", "" + imgLength);
					json.put("degree", AppConstants.getExifOrientation(imgPath));
				} catch (JSONException e) {
				}
				// Delivery relies on the receiver that the starting function registered in
				// AppConstants before launching this activity.
				Intent okIntent = new Intent("com.elvibex.ane.receiver.receiver");
				okIntent.putExtra("eventName", "camera_roll_success_event");
				okIntent.putExtra("data", json.toString());
				sendBroadcast(okIntent);
				finish();
			} else {
				// Cancel or failure finishes silently without sending a broadcast.
				finish();
			}
		}
	}

}
