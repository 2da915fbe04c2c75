/*
 * Builds this context's function table, mapping each name ActionScript passes when it calls the
 * extension to its FREFunction; dispose does nothing.
 */
package com.obsatix.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.obsatix.ane.function.CwCollgameFunction;
import com.obsatix.ane.function.CwInitFunction;
import com.obsatix.ane.function.CwLoginFunction;
import com.obsatix.ane.function.CwPayFunction;
import com.obsatix.ane.function.CwUserInfoFunction;

import java.util.HashMap;
import java.util.Map;

public class CwContext extends FREContext {

	@Override
	public void dispose() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with new function objects is built on every call. The keys must match the
		// caller's strings exactly.
		Map<String, FREFunction> map= new HashMap<String, FREFunction>();
		Log.i("test", "---------goin------------");
		//----此处关联操作函数
		map.put("CwInit", new CwInitFunction());
		map.put("CwLogin", new CwLoginFunction());
		map.put("CwPay", new CwPayFunction());
		map.put("CwUserInfo", new CwUserInfoFunction());
		map.put("CwCollgame", new CwCollgameFunction());
		Log.i("test", "---------over------------");
		return map;
	}

}
