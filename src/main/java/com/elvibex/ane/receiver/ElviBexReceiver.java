/*
 * Forwards each result broadcast from the activities to ActionScript as an async status event on
 * the FREContext it was built with.
 */
package com.elvibex.ane.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

/**
 * 接收各Activity的结果广播（com.elvibex.ane.receiver.receiver），转为ActionScript的状态事件
 * 
 */
public class ElviBexReceiver extends BroadcastReceiver {

	private FREContext freContext;

	public ElviBexReceiver(FREContext freContext) {
		this.freContext = freContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// eventName becomes the event code and data becomes its level.
		freContext.dispatchStatusEventAsync(intent.getStringExtra("eventName"), intent.getStringExtra("data"));
	}

}
