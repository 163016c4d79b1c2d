/*
 * Static bridge that forwards string and byte conversions to GzipCodec and CryptoUtils, and pairs
 * with native code through initJNI, releaseJNI and tempKey. init must run before the native side
 * is used. registerRelease does not release at once: it queues the native release on AppActivity's
 * task queue, so it runs on that queue's thread and not on the caller's.
 */
package com.lanviren.utils.net;

import com.lanviren.utils.gzip.GzipCodec;
import com.hourgames.stormofwar.AppActivity;

import java.io.UnsupportedEncodingException;

public class NetUtils {
	
	public static final String UnGZIP(String data, int version){
		String result = null;
		try{
			// The input is encoded as UTF-8 before GzipCodec.decompress, and the output is decoded
			// as UTF-8. If the charset lookup throws, the result stays null.
			result = new String(GzipCodec.decompress(data.getBytes("UTF-8")), "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return result;
	}

	public static void init() {
		initJNI();
	}
	
    public static String urlEncode(String str) {
		return CryptoUtils.urlEncode(str);
	}
	public static String urlDecode(String str) {
		return CryptoUtils.urlDecode(str);
	}
	
	public static String md5Encode(String str) {
		return CryptoUtils.md5(str);
	}

	public static String aesDefaultDecrypt(byte[] bytes) {
		return CryptoUtils.aesDecrypt(bytes);
	}
	
	public static byte[] aesDefaultDecryptC(String data) {
		byte[] bytes = null;
		try {
			bytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return CryptoUtils.aesDecryptBytes(bytes);
	}
	
	public static String aesDefaultEncrypt(String data,String key) {
		return CryptoUtils.aesEncrypt(data,key);
	}
	
	public static String aesDefaultEncryptNoURL(String data,String key) {
		return CryptoUtils.aesEncryptNoUrl(data,key);
	}

	public static void registerRelease() {
		AppActivity.instance.taskQueue.post(new Runnable() {
			public void run() {
				NetUtils.releaseJNI();
			}
		});
	}

	static native void releaseJNI();

	private static native void initJNI();
	public static native String tempKey();
}
