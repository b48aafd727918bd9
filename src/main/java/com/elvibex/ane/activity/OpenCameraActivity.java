/*
 * Runs one photo capture for a caller that passes a "location" extra and reports the result as a
 * broadcast on action "com.elvibex.ane.receiver.receiver". onCreate checks camera and storage
 * permissions on API 23 and above and asks for any that are missing. Once all are granted it calls
 * startCamera, which starts the system camera aimed at a fixed file. onActivityResult then sends
 * path, size and EXIF degree as JSON, or a refusal event is sent if permission is denied.
 * targetSdkVersion picks the same storage branch in startCamera and onActivityResult, and imgUri
 * carries the FileProvider Uri from the first to the second.
 */
package com.elvibex.ane.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.elvibex.ane.extension.ElviBexSdkExtension;
import com.elvibex.ane.utils.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开摄像头Activity
 * 
 */
public class OpenCameraActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/** 图片存放目录 */
	public static final String IMG_DIR = Environment.getExternalStorageDirectory().getPath() + "/camera/";
	/**
	 * Subdirectory of IMG_DIR; startCamera creates it with mkdir, which makes only one level, so
	 * IMG_DIR is created first.
	 */
	private static final String IMGPATH = IMG_DIR+"img_cache/";

	/** 打开相机的请求码 */
	private static final int TAKE_A_PICTURE = 10;
	/** 获取权限请求码 */
	private static final int REQUEST_CODE = 10;

	/** 图片名称 */
	private static final String IMAGE_FILE_NAME = "cameraImage.jpg";

	/**
	 * Stays 0 if the package lookup fails, which sends both startCamera and onActivityResult down
	 * the legacy file-path branch.
	 */
	private int targetSdkVersion;
	/**
	 * Set only in the FileProvider branch of startCamera and read back in onActivityResult to find
	 * the captured image.
	 */
	private Uri imgUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept in a static field so it can be echoed back as "location" in the success JSON after
		// the camera returns.
		AppConstants.IMG_LOCATION = this.getIntent().getExtras().getString("location");
		// 获取当前apk的targetSdkVersion
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			targetSdkVersion = applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runtime permissions exist from API 23; all three must already be granted to skip the
		// prompt, otherwise all three are requested together.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!(ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this,
									Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				/* 请求权限 */
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE },
								REQUEST_CODE);
			} else {
				startCamera();
			}
		} else {
			startCamera();
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each flag starts false, so an empty grantResults (request cancelled) or a different
		// request code ends in the refusal broadcast.
		boolean camera_allow_flg = false;
		boolean write_externalstorage_allow_flg = false;
		boolean read_externalstorage_allow_flg = false;
		if (requestCode == REQUEST_CODE) {
			if (grantResults.length > 0) {
				// Results come back in the order requested in onCreate: index 0 camera, 1 write
				// storage, 2 read storage.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					camera_allow_flg = true;
				}
				if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					write_externalstorage_allow_flg = true;
				}
				if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					read_externalstorage_allow_flg = true;
				}
			}
		}
		if (camera_allow_flg && write_externalstorage_allow_flg && read_externalstorage_allow_flg) {
			startCamera();
		} else {
			// Any single denial reports "refuse_camera_event" with empty data and closes this
			// screen without opening the camera.
			Intent refuseIntent = new Intent("com.elvibex.ane.receiver.receiver");
			refuseIntent.putExtra("eventName", "refuse_camera_event");
			refuseIntent.putExtra("data", "");
			sendBroadcast(refuseIntent);
			finish();
		}
	}

	/**
	 * 打开摄像头
	 */
	private void startCamera() {
		// targetSdkVersion 低于 24 或系统 SDK 低于 24 时直接使用文件路径
		if (targetSdkVersion < 24 || Build.VERSION.SDK_INT < 24) {
			File directory = new File(IMG_DIR);
			File imagepath = new File(IMGPATH);
			if (!directory.exists()) {
				Log.i("startCamera", "directory.mkdir()");
				directory.mkdir();
			}
			if (!imagepath.exists()) {
				Log.i("startCamera", "imagepath.mkdir()");
				imagepath.mkdir();
			}
			// Any image left from an earlier capture under the same fixed name is deleted first; a
			// failed delete is ignored.
			File imgFile = new File(IMGPATH, IMAGE_FILE_NAME);
			try {
				if (imgFile.exists()) {
					imgFile.delete();
				}
			} catch (Exception e) {
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 启动系统相机
			// A plain file Uri is used only when the app targets, or runs on, an SDK below 24.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));
			startActivityForResult(intent, TAKE_A_PICTURE);
			Log.i("startCamera", "TAKE_A_PICTURE");
		} else { // 通过 FileProvider 提供图片 Uri
			File imagepath = new File(Environment.getExternalStorageDirectory(),  "images");
			if (!imagepath.exists()) {
				Log.i("startCamera", "directory.mkdir()");
				imagepath.mkdir();
			}
			File file = new File(imagepath,  IMAGE_FILE_NAME);
			try {
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			String authorities = null;
			try {
				// The FileProvider authority comes from the manifest meta-data key
				// "FILEPROVIDER_AUTHORITIES"; getUriForFile throws if no provider with that
				// authority covers this file.
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				authorities = metaData.getString("FILEPROVIDER_AUTHORITIES");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			imgUri = FileProvider.getUriForFile(ElviBexSdkExtension.freContext.getActivity().getApplicationContext(), authorities, file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			// Lets the camera app write the image through the content Uri and read it back.
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, TAKE_A_PICTURE);
			Log.i("android7 startCamera", "TAKE_A_PICTURE");
		}
	}

	/**
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是打开相机的请求
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_A_PICTURE) {
			// 如果相片拍摄成功
			Log.i("startCamera", "TAKE_A_PICTURE-resultCode:" + resultCode);
			if (resultCode == RESULT_OK) {
				File imgFile = null;
				String imgPath = null;
				// Same condition as startCamera, so the path read here is where the camera was
				// told to write.
				if ((targetSdkVersion < 24 || Build.VERSION.SDK_INT < 24)) {
					imgFile = new File(IMGPATH, IMAGE_FILE_NAME);
					imgPath = IMGPATH + IMAGE_FILE_NAME;
				} else {
					// The content Uri is copied into a cache file; a null path gives an
					// "imgLength" of "0".
					imgPath = getImgPathFromUri(imgUri);
					imgFile = imgPath == null ? null : new File(imgPath);
				}

				JSONObject json = new JSONObject();
				try {
					json.put("location", AppConstants.IMG_LOCATION);
					json.put("imgPath", imgPath);
					// The length is sent as a string; it is 0 if the copy failed.
					json.put("imgLength", ""+(imgFile == null ? 0 : imgFile.length()));
					json.put("degree", AppConstants.getExifOrientation(imgPath));
				} catch (JSONException e) {
				}
				Intent okIntent = new Intent("com.elvibex.ane.receiver.receiver");
				okIntent.putExtra("eventName", "camera_success_event");
				okIntent.putExtra("data", json.toString());
				sendBroadcast(okIntent);
				// The activity finishes in both branches, so each camera launch yields at most one
				// broadcast.
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * 将 Uri 指向的图片复制到缓存目录，返回临时文件路径
	 */
	static String getImgPathFromUri(Uri uri) {
		// Copies the bytes behind the Uri into a new temp file in the cache dir and returns that
		// file's absolute path, or null on any failure.
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			ContentResolver cr = ElviBexSdkExtension.freContext.getActivity().getApplicationContext().getContentResolver();
			// Opened read-only; a null descriptor returns null before any file is created.
			ParcelFileDescriptor descriptor = cr.openFileDescriptor(uri, "r");
			if (descriptor == null) {
				return null;
			}
			inputStream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);

			File cacheDir = ElviBexSdkExtension.freContext.getActivity().getCacheDir();
			// The suffix "tmp" has no dot, so names look like "image1234567890tmp".
			File outputFile = File.createTempFile("image", "tmp", cacheDir);
			String outputPath = outputFile.getAbsolutePath();
			outputStream = new FileOutputStream(outputPath);

			// Copies in 4 KiB chunks: a 10,000-byte image is read as 4096, 4096 and 1808 bytes,
			// then read returns -1.
			byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			// The finally block still runs after this return and closes both streams.
			return outputPath;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when an exception was caught above.
		return null;
	}

}
