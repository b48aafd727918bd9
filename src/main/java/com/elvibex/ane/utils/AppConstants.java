/*
 * Holds state shared between the functions and activities: the single result receiver, the
 * location echoed into success events, and an EXIF helper that turns a picture's orientation tag
 * into a rotation in degrees.
 */
package com.elvibex.ane.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.elvibex.ane.receiver.ElviBexReceiver;

/**
 * 共用常量与工具
 * 
 */
public class AppConstants {

	/** 结果广播的接收器，整个进程只注册一次 */
	public static ElviBexReceiver receiver = null;

	/** 调用拍照或相册时传入的位置参数，原样放回成功通知 */
	public static String IMG_LOCATION = "";

	/**
	 * 注册结果广播的接收器；从Android 14起，只收本应用广播的接收器须声明不导出。注册成功后才保存，
	 * 所以失败的注册会在下次调用时重试
	 */
	public static void registerReceiver(FREContext context) {
		// Events reach the FREContext passed here.
		ElviBexReceiver newReceiver = new ElviBexReceiver(context);
		IntentFilter filter = new IntentFilter("com.elvibex.ane.receiver.receiver");
		if (Build.VERSION.SDK_INT >= 33) {
			// The three-argument overload taking RECEIVER_NOT_EXPORTED exists only from API 33.
			context.getActivity().registerReceiver(newReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.getActivity().registerReceiver(newReceiver, filter);
		}
		receiver = newReceiver;
	}

	/**
	 * 读取图片的EXIF方向，返回需要旋转的角度；没有方向信息或读取失败时返回0
	 */
	public static int getExifOrientation(String path) {
		int degree = 0;
		if (path == null) {
			return degree;
		}
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (exif != null) {
			// A missing tag yields -1 and falls to default, as flipped or transposed orientations
			// do, so degree stays 0; for example, ORIENTATION_ROTATE_270 gives 270.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		}
		return degree;
	}

}
