package com.elvibex.ane.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * 接收各Activity的结果广播，转为ActionScript的状态事件
 * 
 */
public class ElviBexReceiver extends BroadcastReceiver {

	/** 广播Action，与各Activity发送时一致 */
	public static final String ACTION = "com.elvibex.ane.receiver.receiver";

	private FREContext freContext;

	public ElviBexReceiver(FREContext freContext) {
		this.freContext = freContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return;
		}
		String eventName = intent.getStringExtra("eventName");
		String data = intent.getStringExtra("data");
		// dispatchStatusEventAsync rejects null, and a broadcast without an event name carries
		// nothing for ActionScript.
		if (eventName == null) {
			return;
		}
		if (data == null) {
			data = "";
		}
		Log.i("ElviBexReceiver", eventName + " " + data);
		try {
			freContext.dispatchStatusEventAsync(eventName, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
