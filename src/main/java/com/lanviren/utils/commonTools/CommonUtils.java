/*
 * Exposes device, app and network facts, webview and alert control, mail, store and locale helpers
 * as static methods, plus native entry points back into the engine. Each webview and alert helper
 * posts its UI work with runOnUiThread, then blocks the calling thread on the shared uiLock
 * monitor until that runnable sets uiTaskDone and calls notify. Calls into native code for pause,
 * resume, alert results and release are queued with queueOnGLThread on the activity's GL view, so
 * they run on that view's thread.
 */
package com.lanviren.utils.commonTools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.util.DisplayMetrics;

import com.lanviren.utils.dialog.AlertDialogHelper;
import com.lanviren.utils.prefs.PreferenceHelper;
import com.lanviren.utils.system.Logger;
import com.lanviren.utils.system.ScreenMetrics;
import com.lanviren.utils.upload.ImageUploader;
import com.lanviren.utils.webview.WebViewHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hourgames.stormofwar.AppActivity;
import com.hourgames.stormofwar.R;

public class CommonUtils {
    /**
     * Monitor shared by every blocking UI helper here; uiTaskDone is the handshake flag the posted
     * runnable sets under this monitor.
     */
    static String uiLock = "";
    static volatile boolean uiTaskDone = false;

    /**
     * Same steps as createWebview: opens the webview on the UI thread, waits until that has run,
     * and always returns true.
     */
    public static boolean CreateWebviewForCash(final String url, final int top, final int left, final int width, final int height) {
        // The flag is cleared before the runnable is posted, so the wait below cannot accept a
        // true left over from an earlier call.
        uiTaskDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the flag and notifying while holding the monitor means the waiter is
                // either already in wait or will see true on its next check, so the notify cannot
                // be lost.
                synchronized (uiLock) {
                    WebViewHelper.open(url, top, left, width, height);
                    uiTaskDone = true;
                    uiLock.notify();
                }
            }
        });

        synchronized (uiLock) {
            // The loop re-checks the flag after each wakeup, and an interrupt is only logged
            // before waiting resumes, so control returns only after the UI runnable has finished.
            while (uiTaskDone == false) {
                try {
                    uiLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("CommonUtils", e);
                }
            }
        }
        return true;
    }

    public static void ExitGame() {
        AppActivity.instance.finish();
    }

    public static String Gelib_AppBundleIdentifier() {
        return ScreenMetrics.getBundleId();
    }

    /**
     * Sends one of two fixed message codes to the activity's handler, chosen by the flag; the
     * handler decides what each code does.
     */
    public static void Gelib_DisableIdleTimer(boolean flag) {
        if (flag) {
            AppActivity.handler.sendEmptyMessage(8004);
        } else {
            AppActivity.handler.sendEmptyMessage(8005);
        }
    }

    public static String Gelib_GetAppVersion() {
        return ScreenMetrics.getAppVersion();
    }

    /**
     * Returns 1 or 0 instead of a boolean; a null NetworkInfo counts as disconnected.
     */
    public static int Gelib_IsAviableWifi() {
        NetworkInfo networkinfo;
        // Returns 1 only when Wi-Fi info exists and reports connected.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            networkinfo = ScreenMetrics.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkinfo == null || !networkinfo.isConnected()) {
                return 0;
            }
        } else {
            return 0;
        }
        return 1;
    }

    public static int Gelib_IsNetWorking() {
        NetworkInfo networkinfo;
        boolean wifiConnected;
        boolean mobileConnected;
        wifiConnected = false;
        mobileConnected = false;
        // Mobile is checked first, and Wi-Fi only when mobile is not connected.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            networkinfo = ScreenMetrics.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkinfo == null || !networkinfo.isConnected()) {
                mobileConnected = false;
            } else {
                mobileConnected = true;
            }
        }
        if (!mobileConnected) {
            wifiConnected = false;
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
                networkinfo = ScreenMetrics.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkinfo == null || !networkinfo.isConnected()) {
                    return 0;
                }
                wifiConnected = true;
            }
        }
        // For example, a connected mobile network returns 1 without Wi-Fi being queried, while no
        // mobile connection and a null Wi-Fi NetworkInfo returns 0 early at the Wi-Fi check.
        if (mobileConnected || wifiConnected) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String Gelib_SysAPPName() {
        return ScreenMetrics.getAppName();
    }

    public static String Gelib_SysCountry() {
        return ScreenMetrics.getCountry();
    }

    public static String Gelib_SysDeviceVersion() {
        return ScreenMetrics.getAppVersion();
    }

    public static String Gelib_SysLanguage() {
        return ScreenMetrics.getLanguage();
    }

    public static String Gelib_SysOSVersion() {
        return ScreenMetrics.getOsVersion();
    }

    public static String Gelib_SysTimeZone() {
        return ScreenMetrics.getTimeZone();
    }

    /**
     * Builds a market: URI for this app's own package name and starts it as a view intent.
     */
    public static void OpenGooglePlayStore() {
        String packageName = AppActivity.instance.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        AppActivity.instance.startActivity(intent);
    }

    public static void OpenUploadPic(String zoneID, String accountID, String filePath) {
        ImageUploader.upload(zoneID, accountID, filePath);
    }

    /**
     * Implemented in native code; receives the raw image bytes.
     */
    public static native void UploadCustomizedPortrait(byte[] image);

    /**
     * Only delegates to the native initJNI.
     */
    public static void init() {
        initJNI();
    }

    public static void killApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * The native resume callback is queued rather than called directly, so it runs on the GL
     * view's thread instead of the caller's.
     */
    public static void notifyResume() {
        AppActivity.instance.glView.queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        });
    }

    /**
     * Receives the button id read from the alert dialog in showAlertView.
     */
    native static void callLuaOnAlertViewCanceled(int buttonIndex);

    native static void callLuaOnPause();

    native static void callLuaOnResume();

    public static native void callLuaPressBack();

    /**
     * Posts WebViewHelper.open to the UI thread, blocks on uiLock until it has run, and always
     * returns true.
     */
    public static boolean createWebview(final String url, final int top, final int left, final int width, final int height) {
        uiTaskDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (uiLock) {
                    WebViewHelper.open(url, top, left, width, height);
                    uiTaskDone = true;
                    uiLock.notify();
                }
            }
        });

        synchronized (uiLock) {
            while (uiTaskDone == false) {
                try {
                    uiLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("CommonUtils", e);
                }
            }
        }
        return true;
    }

    /**
     * Queues the native pause callback on the GL view's thread, the same way notifyResume queues
     * resume.
     */
    public static void notifyPause() {
        AppActivity.instance.glView.queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        });
    }

    /**
     * Closes the webview on the UI thread and blocks until the close has run, using the same
     * handshake as createWebview.
     */
    public static void destroyWebview() {
        uiTaskDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (uiLock) {
                    WebViewHelper.close();
                    uiTaskDone = true;
                    uiLock.notify();
                }
            }
        });

        synchronized (uiLock) {
            while (uiTaskDone == false) {
                try {
                    uiLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("CommonUtils", e);
                }
            }
        }
    }

    /**
     * Native release is queued on the GL view's thread, so it runs after runnables queued there
     * earlier.
     */
    public static void queueRelease() {
        AppActivity.instance.glView.queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    /**
     * Counts bytes in the platform default charset, so the result can exceed str.length(): "abc"
     * gives 3, while non-ASCII characters may take several bytes each; a null str throws
     * NullPointerException.
     */
    public static int getByteLength(String str) {
        return str.getBytes().length;
    }

    public static String getDeviceToken() {
    	return FirebaseInstanceId.a().c();
    }

    public static int getDragPixes() {
        DisplayMetrics dm = new DisplayMetrics();
        AppActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scales 6 pixels by vertical density relative to 132 dpi and truncates: ydpi 264 gives
        // 12, ydpi 160 gives 7 (7.27 truncated).
        return (int)(6 * dm.ydpi / 132);
    }

    public static String getMacAddress() {
        return ScreenMetrics.getMacAddress();
    }

    public static String getSDKUseID() {
        return ScreenMetrics.getSdkUserId();
    }

    public static String getUDID() {
        return ScreenMetrics.getUdid();
    }

    /**
     * Shows or hides the webview on the UI thread and blocks until that has run.
     */
    public static void hideWebview(final boolean hidden) {
        uiTaskDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (uiLock) {
                    WebViewHelper.setHidden(hidden);
                    uiTaskDone = true;
                    uiLock.notify();
                }
            }
        });

        synchronized (uiLock) {
            while (uiTaskDone == false) {
                try {
                    uiLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("CommonUtils", e);
                }
            }
        }
    }

    private static native void initJNI();

    static native void releaseJNI();

    /**
     * Opens a chooser titled by the send_mail_tip string for an ACTION_SEND intent with the
     * address, subject and body as extras; it returns true as soon as the chooser is started,
     * whether or not mail is sent.
     */
    public static boolean sendMail(String target_mail, String subject, String content) {
        /*
        * 调用系统邮件发送接口
        */
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        //设置邮件默认地址
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{target_mail});
        //设置邮件默认标题
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        //设置要默认发送的内容
        intent.putExtra(Intent.EXTRA_TEXT, content);
        //调用系统发送邮件

        AppActivity.instance.startActivity(Intent.createChooser(intent,AppActivity.instance.getString(R.string.send_mail_tip)));
        return true;
    }

    public static void setLocale(Activity context, String language) {
        // Writes KEY_USER_SET_LANGUAGE only when the value differs from
        // PreferenceHelper.getLanguage(), so an equal value causes no write; a null language
        // throws NullPointerException here.
        if (!language.equals(PreferenceHelper.getLanguage())) {
        	PreferenceHelper.putString("KEY_USER_SET_LANGUAGE", language);
        }
    }

    /**
     * Converts the incoming code with LanguageHelper.convert before the comparison and store in
     * the two-argument overload.
     */
    public static void setLocale(String language) {
        setLocale(AppActivity.instance,LanguageHelper.convert(language));
    }

    /**
     * Shows a non-cancelable dialog with one OK button, using buttonText as the dialog type; the
     * caller waits only until the dialog is shown, not until the user answers.
     */
    public static void showAlertView(final String message, final int buttonText) {
        uiTaskDone = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (uiLock) {
                    AlertDialogHelper builder=new AlertDialogHelper(AppActivity.instance);
                    // A null message is shown as an empty string.
                    builder.setType(buttonText).setMessage(message==null?"":message).setPositiveButton(AppActivity.instance.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The id passed to native code comes from the dialog's getButtonId,
                            // not from the which argument.
                            final int whichBtn = ((AlertDialogHelper) dialog).getButtonId();
                            // The click is reported by queueing the native alert callback on the
                            // GL view's thread, so native code is not called on the UI thread.
                            AppActivity.instance.glView.queueOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callLuaOnAlertViewCanceled(whichBtn);
                                }
                            });
                        }
                    }).setCancelable(false);
                    builder.show();
                    // The flag is set only after show returns, so the blocked caller resumes once
                    // the dialog is displayed.
                    uiTaskDone = true;
                    uiLock.notify();
                }
            }
        });

        synchronized (uiLock) {
            while (uiTaskDone == false) {
                try {
                    uiLock.wait();
                } catch (InterruptedException e) {
                    Logger.error("CommonUtils", e);
                }
            }
        }

    }

}
