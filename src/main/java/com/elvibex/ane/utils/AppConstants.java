package com.elvibex.ane.utils;

import android.media.ExifInterface;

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
