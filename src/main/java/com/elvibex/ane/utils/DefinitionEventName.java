/*
 * Holds the event-name strings for microphone, camera, camera-roll and phone-state outcomes as
 * public constants, so code that sends an event and code that checks it can share one spelling.
 * Each value is its constant's name in lowercase.
 */
package com.elvibex.ane.utils;

public class DefinitionEventName {

	// 允许麦克风权限通知
	public static final String ALLOW_MIC_PERMISSION_EVENT = "allow_mic_permission_event";

	// 拒绝麦克风权限通知
	public static final String REFUSE_MIC_PERMISSION_EVENT = "refuse_mic_permission_event";

	// 拍照成功通知
	public static final String CAMERA_SUCCESS_EVENT = "camera_success_event";

	// 拒绝拍照权限回调通知
	public static final String REFUSE_CAMERA_EVENT = "refuse_camera_event";

	// 选择相册成功通知
	public static final String CAMERA_ROLL_SUCCESS_EVENT = "camera_roll_success_event";

	// 拒绝选择相册权限回调
	public static final String REFUSE_CAMERA_ROLL_EVENT = "refuse_camera_roll_event";

	// 允许读设备识别码权限回调
	public static final String ALLOW_READ_PHONE_STATE_PERMISSION_EVENT = "allow_read_phone_state_permission_event";

	// 拒绝读设备识别码权限回调
	public static final String REFUSE_READ_PHONE_STATE_PERMISSION_EVENT = "refuse_read_phone_state_permission_event";

}
