/*
 * Native function for an AIR extension. It reads four arguments by position and forwards them,
 * together with the context's activity, to CwPlatform.collectGameData. The catch blocks print the
 * listed errors and continue. The function returns null whether or not the forward succeeded.
 */
package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.cw.platform.open.CwPlatform;

public class CwCollgameFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.i("test", "---------Collgame------------");
		try {
			// Argument order is fixed: an int data type, then server id, role name and extra text
			// as strings. With fewer than four arguments the array access throws, and that
			// exception is not among those caught.
			int dataType = args[0].getAsInt();
			String serverId = args[1].getAsString();
			String roleName = args[2].getAsString();
			String extend = args[3].getAsString();
			// Any IllegalStateException thrown from here is also printed and swallowed, so the
			// caller gets no signal of failure.
			CwPlatform.getInstance().collectGameData(context.getActivity(), dataType, serverId, roleName, extend);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		Log.i("test", "---------Collgame  over ------------");
		return result;
	}
}
