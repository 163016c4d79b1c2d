/*
 * Stores a push alias and forwards it to AppActivity.handler as message 8008; initialize only
 * calls native initJNI.
 */
package com.tools.sdk.jpush;

import com.hourgames.stormofwar.AppActivity;

public class JPushUtil {

    private static String alias = null;

    public static void initialize() {
        initJNI();
    }

    public static void setAlias(String s){
        alias = s;
        AppActivity.handler.sendMessage(AppActivity.handler.obtainMessage(8008,s));
    }
    private static native void initJNI();

}
