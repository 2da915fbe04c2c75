/*
 * Native function for an AIR extension. It reads a server id, a pass-through string and a charge
 * amount by position, logs them, and opens the pay centre through CwPlatform.enterPayCenterView
 * with the context's activity. Listed errors are printed and swallowed, and the function returns
 * null in every case that returns.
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

/**
 * CwPay：参数为区服id、透传信息、充值金额，打开充值中心。
 */
public class CwPayFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.i("test", "---------pay------------");
		try {
			// Here the server id is read as an int, while the game-data function reads its server
			// id as a string. The ActionScript side must pass the matching type, or getAsInt
			// throws a type mismatch that is only printed.
			int serverId = args[0].getAsInt();
			String customInfo = args[1].getAsString();
			int charge = args[2].getAsInt();
			// The log line prints all three values, including the pass-through text.
			Log.i("test", "serverId = " + serverId + " , customInfo = " + customInfo + " , charge = " + charge);
			CwPlatform.getInstance().enterPayCenterView(context.getActivity(), serverId, customInfo, charge);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		Log.i("test", "---------pay  over ------------");
		return result;
	}
}
