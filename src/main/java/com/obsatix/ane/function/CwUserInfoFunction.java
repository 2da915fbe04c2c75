/*
 * Opens the platform view through enterCwPlatformView on the calling context's activity; args are
 * ignored and the call always returns null to ActionScript.
 */
package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.cw.platform.open.CwPlatform;

public class CwUserInfoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.i("test", "---------UserInfo------------");
		CwPlatform.getInstance().enterCwPlatformView(context.getActivity());
		Log.i("test", "---------UserInfo  over ------------");
		return result;
	}

}
