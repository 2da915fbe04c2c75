/*
 * Starts the platform SDK from four ActionScript arguments, showing a blocking progress dialog
 * while init runs, and reports back only through asynchronous status events. On a success code the
 * callback sends init_result and then registers login, cancel-login and logout listeners, so those
 * listeners are set only after a successful init. Login and logout outcomes become XML strings
 * dispatched as login_result and logout_result through the static context saved on each call,
 * while failure codes only show a toast. The call itself always returns null.
 */
package com.obsatix.ane.function;

import android.app.ProgressDialog;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwLoginListener;
import com.cw.platform.open.CwPlatform;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CwInitFunction implements FREFunction {

	/**
	 * Holds the code from the latest init callback, starting at 0, and is sent as the code field
	 * of every login_result.
	 */
	int initCode;
	/**
	 * Static so the listeners and showLoading can reach the activity; each call overwrites it, so
	 * later events go to the context of the latest call.
	 */
	public static FREContext fcontext;

	/**
	 * The dialog on screen, or null; showLoading and hideLoading keep at most one alive.
	 */
	private ProgressDialog progressDialog;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		
		// Must be set before showLoading, which builds its dialog from this field's activity.
		fcontext = context;
		Log.i("test", "---------init------------");
		try {
			// Expected args are appId (string), signkey (string), debugModel (int) and packetID
			// (string). A wrong type ends in the FRETypeMismatchException catch before initSDK
			// runs.
			String appId = args[0].getAsString();
			String signkey = args[1].getAsString();
			int debugModel = args[2].getAsInt();
			String packetID = args[3].getAsString();
			Log.i("test", "appId = " + appId + " , debugModel = " + debugModel + " , packetID = "+packetID);
			Log.i("test", "code = " + initCode);
			Log.i("test", "---------init---  in ---------");
			// The dialog cannot be cancelled, so it stays until the init callback calls
			// hideLoading.
			showLoading("数据初始化中...");
			CwPlatform.getInstance().initSDK(context.getActivity(),
					appId, signkey, debugModel, packetID,
					new CwCallbackListener() {
						@Override
						public void callback(int code) {

							hideLoading();
							// This logs the value from before the assignment below, i.e. the
							// previous init's code or 0.
							Log.i("test", "code = " + initCode);
							initCode = code;
							// Codes other than these four cases give no toast and no event, and no
							// listeners are registered.
							switch (code) {
							case CwErrorCode.CW_NETWORK_ERROR:
								Toast.makeText(CwInitFunction.fcontext.getActivity(),
										"网络异常.", Toast.LENGTH_LONG).show();
								break;
							case CwErrorCode.CW_SERVER_BUSY:
								Toast.makeText(CwInitFunction.fcontext.getActivity(),
										"服务器繁忙.", Toast.LENGTH_LONG).show();
								break;
							case CwErrorCode.CW_OAUTH_FAIL:
								Toast.makeText(CwInitFunction.fcontext.getActivity(),
										"授权失败.", Toast.LENGTH_LONG).show();
								break;
							case CwErrorCode.CW_SUCCESS:
								Log.i("test", "code = " + initCode);
								try {

									XmlSerializer serializer = Xml
											.newSerializer();
									StringWriter writer = new StringWriter();
									serializer.setOutput(writer);
									serializer.startDocument("utf-8",
											null);

									serializer.startTag("", "root");

									serializer.startTag("", "initresult");
									// The payload is fixed as
									// <root><initresult>initresult</initresult></root>, so
									// ActionScript learns only that init succeeded.
									serializer.text("initresult");
									serializer.endTag("", "initresult");

									serializer.endTag("", "root");

									serializer.endDocument();
									// Uses the context captured from this call rather than the
									// static field.
									context.dispatchStatusEventAsync(
											"init_result", writer.toString());

								} catch (Exception e) {
									e.printStackTrace();
								}

								// Set inside the success branch, so each successful init calls
								// setLoginListener again with a new listener.
								CwPlatform.getInstance().setLoginListener(
										new CwLoginListener() {

											@Override
											public void callback(
													CwLogin cwLogin) {

												Log.i("test",
														cwLogin.toString());
												try {

													XmlSerializer serializer = Xml
															.newSerializer();
													StringWriter writer = new StringWriter();
													serializer
															.setOutput(writer);
													serializer.startDocument(
															"utf-8", null);
													serializer.startTag("",
															"root");

													serializer.startTag("",
															"code");
													// This is the code of the most recent init callback,
													// not a login status.
													serializer.text(String
															.valueOf(initCode));
													serializer.endTag("",
															"code");

													serializer.startTag("",
															"OpenId");
													serializer.text(cwLogin
															.getOpenId());
													serializer.endTag("",
															"OpenId");

													serializer.startTag("",
															"Ip");
													serializer.text(cwLogin
															.getIp());
													serializer.endTag("", "Ip");

													serializer.startTag("",
															"Port");
													// Port and Timestamp go through String.valueOf,
													// while OpenId, Ip and Sign are written as returned.
													serializer.text(String
															.valueOf(cwLogin
																	.getPort()));
													serializer.endTag("",
															"Port");

													serializer.startTag("",
															"Timestamp");
													serializer.text(String
															.valueOf(cwLogin
																	.getTimestamp()));
													serializer.endTag("",
															"Timestamp");

													serializer.startTag("",
															"Sign");
													serializer.text(cwLogin
															.getSign());
													serializer
															.endTag("", "Sign");

													serializer
															.endTag("", "root");

													serializer
															.endDocument();
													CwInitFunction.fcontext
															.dispatchStatusEventAsync(
																	"login_result",
																	writer.toString());

												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}

											}

										});
								
								// A cancel only shows a short toast; ActionScript gets no event
								// for it, and other codes are ignored.
								CwPlatform.getInstance().setCancelLogListener(new CwCallbackListener() {  
						            @Override  
						            public void callback(int code) {
						                    if (CwErrorCode.CW_CANCEL_LOGIN == code) {  
						                    	Toast.makeText(CwInitFunction.fcontext.getActivity(), "取消登录", Toast.LENGTH_SHORT).show(); 
						                    }
						            }         
						        });
								
								// Each logout shows a toast and sends
								// <root><code>…</code><LogOut>…</LogOut></root>, where code is the
								// value the SDK passes in.
								CwPlatform.getInstance().setLogoutListener(
										new CwCallbackListener() {
											@Override
											public void callback(int code) {
												Toast.makeText(CwInitFunction.fcontext.getActivity(),"账号已退出登录.",
														Toast.LENGTH_SHORT)
														.show();
												String LogOut = "账号已退出登录.";
												try {

													XmlSerializer serializer = Xml.newSerializer();
													StringWriter writer = new StringWriter();
													serializer.setOutput(writer);
													serializer.startDocument("utf-8", null);
													
													serializer.startTag("", "root");
													
													serializer.startTag("", "code");
													serializer.text(String.valueOf(code));
													serializer.endTag("", "code");

													serializer
															.startTag("", "LogOut");
													serializer.text(LogOut);
													serializer
															.endTag("", "LogOut");
													
													serializer.endTag("", "root");
													serializer.endDocument();
													CwInitFunction.fcontext.dispatchStatusEventAsync("logout_result", writer.toString());

												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										});

								break;
							}
						}
					});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (FRETypeMismatchException e) {
			e.printStackTrace();
		}catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		Log.i("test", "---------init over------------");
		return result;
	}
	/**
	 * Hides any existing dialog first, so only one is shown; null or empty tips fall back to a
	 * default message.
	 */
	protected void showLoading(String tips) {
		hideLoading();
		progressDialog = new ProgressDialog(fcontext.getActivity());
		if (null != tips && !"".equals(tips)) {
			progressDialog.setMessage(tips);
		} else {
			progressDialog.setMessage("正在处理...");
		}
		// Indeterminate and not cancelable: only hideLoading can remove it.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The null check makes repeated calls harmless, and clearing the field lets showLoading see
	 * that no dialog is shown.
	 */
	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
