package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush push service (it can't be reached here): it keeps the device's alias. */
public class JPushInterface {
    public static volatile String alias;

    /**
     * Only stores the alias; real JPush sends it to its server.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
