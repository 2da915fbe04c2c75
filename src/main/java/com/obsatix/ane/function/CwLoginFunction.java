/*
 * Opens the platform login view on the caller's activity and returns null; any login result
 * arrives later as login_result from CwInitFunction's listener.
 */
package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.cw.platform.open.CwPlatform;

public class CwLoginFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.i("test", "---------login------------");
		CwPlatform.getInstance().cwLoginView(context.getActivity());
		Log.i("test", "---------login  over ------------");
		return result;
	}
}
