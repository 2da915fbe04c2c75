/*
 * Runtime entry point: createContext ignores extId and returns a fresh CwContext; initialize and
 * dispose do nothing.
 */
package com.obsatix.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CwFREExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		Log.i("test", "---------in------------");
		return new CwContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
