/*
 * Each method reads from AppActivity.instance, the default Locale, TimeZone or Build, so nothing
 * is cached and the activity must already be created.
 */
package com.lanviren.utils.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.hourgames.stormofwar.AppActivity;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts of the device and the app, read on each call. Game units are dp, so the scale is the
 * display density.
 */
public class ScreenMetrics {

    public static String getBundleId() {
        return AppActivity.instance.getPackageName();
    }

    public static String getAppVersion() {
        try {
            // Reads this app's own package; the result is empty only when NameNotFoundException is
            // thrown, and the exception is logged.
            return AppActivity.instance.getPackageManager().getPackageInfo(getBundleId(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("ScreenMetrics", e);
            return "";
        }
    }

    public static String getAppName() {
        return AppActivity.instance.getApplicationInfo().loadLabel(AppActivity.instance.getPackageManager()).toString();
    }

    public static String getCountry() {
        // Both come from the default Locale: zh_CN gives country "CN" and language "zh", and
        // either can be empty when the locale has none.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) AppActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getUdid() {
        // getSdkUserId returns this same value.
        return Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSdkUserId() {
        return getUdid();
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AppActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static int getScreenWidth() {
        // Pixels of the current display, so width and height swap when the orientation turns.
        return AppActivity.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppActivity.instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScaleX() {
        // Both scales are the same density, so one game unit is one dp: at density 2.0, 100 units
        // become 200 pixels.
        return AppActivity.instance.getResources().getDisplayMetrics().density;
    }

    public static float getScaleY() {
        return AppActivity.instance.getResources().getDisplayMetrics().density;
    }
}
