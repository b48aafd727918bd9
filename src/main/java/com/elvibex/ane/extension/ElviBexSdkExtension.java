package com.elvibex.ane.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elvibex.ane.context.ElviBexSdkContext;

/**
 * Keeps the most recently created context in a static field so that the activities can reach the
 * AIR application's Activity after call() has returned.
 */
public class ElviBexSdkExtension implements FREExtension {

	/**
	 * This is null until the runtime first calls createContext. Anything that reads it earlier
	 * gets null.
	 */
	public static ElviBexSdkContext freContext = null;

	@Override
	public FREContext createContext(String extId) {
		// Each createContext replaces the stored context, so the activities use the newest one.
		freContext = new ElviBexSdkContext();
		return freContext;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
