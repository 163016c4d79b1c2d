/*
 * Static entry points for activity lifecycle events, Huawei and WeChat payment, and Efun login and
 * payment. Only init does any work, by calling the native initJNI. Every other public method has
 * an empty body, so calling it returns at once with no effect.
 */
package com.tools.sdk;

import android.content.Intent;

public class CommonSDK {
	/**
	 * initJNI's native library must already be loaded when this runs, or the call throws
	 * UnsatisfiedLinkError.
	 */
	public static void init(){
		initJNI();
	}


	public static void onPause(){

	}

	public static void onResume(){

	}

	public static void onDestroy(){

	}

	private static native void initJNI();

	private static native void releaseJNI();

	public static void onStart(){

	}

	public static void onRestart(){

	}

	public static void onStop(){

	}

	/**
	 * All three arguments are ignored, so activity results are not passed on.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){

	}

	//华为
	public static void HuaweiInitPayParam() {

	}
	public static void HuaweiSetPayParam(String key, String value) {

	}
	public static void HuaweiCallPay() {

	}

	//微信支付
	public static void WechatCallPay(String appId, String appKey, String machId, String payName, String callBack) {

	}

	//易游登入
	public static void EfunLogin(){

	}

	public static void EfunSwitchAccount(){

	}

	public static void EfunPay(String cporderid, String payname, String serverKey, String subject, String productId, float price, String rolekey, String rolename, String servername){

	}

	public static void EfunSetPlatformStatu(String cpOrderId, String price, String payCode, String rolekey, String rolename, int status){

	}

}
